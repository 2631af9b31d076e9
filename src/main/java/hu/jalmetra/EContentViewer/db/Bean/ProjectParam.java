/*
 * A key/value pair tied to a project by projectId; under BaseDAO's name rule a project_id column
 * reaches setProjectId.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/** A key/value parameter of a project. */
public class ProjectParam {
    private int projectId;
    private String key, value;

    public int getProjectId() { return projectId; }
    public void setProjectId(int projectId) { this.projectId = projectId; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
