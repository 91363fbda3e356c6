package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * The user's face (real-name) verification record at the server.
 */
public class FaceApi extends ApiRequester {

    public FaceApi(Context context) {
        super(context);
    }

    /** the record: data the reply's JSON, its "image" (the registered face picture) empty while unverified */
    public ApiResult queryFaceInfo() {
        return ApiUrls.call(this, "face_info_query", new JSONObject());
    }

    /** records image (the face picture's file id) as the user's registered face */
    public ApiResult registerFace(String image) {
        return ApiUrls.call(this, "face_register", ApiUrls.json("image", image));
    }
}
