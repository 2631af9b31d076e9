package hu.jalmetra.EContentViewer;

public class Exceptions {

    /** A failure of the network client or the store; unchecked so callers catch it where they choose. */
    public static class ApplicationException extends RuntimeException {
        public ApplicationException(String message) { super(message); }
        public ApplicationException(String message, Throwable cause) { super(message, cause); }
        public ApplicationException(Throwable cause) { super(cause); }
    }

    public static class PageTypeNotSupportedException extends Exception {
        public PageTypeNotSupportedException(String message) { super(message); }
    }

    public static class ContentTypeNotSupportedException extends Exception {
        public ContentTypeNotSupportedException(String message) { super(message); }
    }
}
