package unnamed;

/**
 * 接收后台同步结果的收听者（在 MyApplication 中按键登记）
 */
public interface ApiCallback {

    void onApiResult(ApiResult result);
}
