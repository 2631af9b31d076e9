package hu.jalmetra.EContentViewer;

public class Enums {

    /** How a content screen builds its page; travels as the "PageType" extra. */
    public enum PageType { ptContent, ptFavourite, ptLastSeen, ptProjectList }

    /** The parts of a page template that a page fills in. */
    public enum PagePartName { ptnStyle, ptnScript, ptnDeviceReadyScript, ptnBody }
}
