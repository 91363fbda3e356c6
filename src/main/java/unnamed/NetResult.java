package unnamed;

/**
 * The result of a business-card server call (BusiCardProtocol): an ApiResult, status ("0" is success) as the code.
 */
public class NetResult extends ApiResult {
}
