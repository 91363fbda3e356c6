package unnamed;

/**
 * A server call's result: its status ("0" is success), the server's description and the data read from the reply.
 * The code is the status, the message the description; of the objects stored, the data is the first.
 */
public class ApiResult {

    private String status;

    private String description;

    private Object data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCode() {
        return status;
    }

    public void setDesc(String desc) {
        this.description = desc;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMessage() {
        return description;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setObjects(Object[] objects) {
        this.data = objects;
    }

    public Object getData() {
        if (data instanceof Object[]) {
            return ((Object[]) data).length == 0 ? null : ((Object[]) data)[0];
        }
        return data;
    }
}
