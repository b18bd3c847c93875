/*
 * Starts image or video uploads for the bridge and reports their progress back as named events.
 * onBridgeCalled accepts only the upload method. It requires domain, a non-empty uploadRes list
 * and the three top credentials, collects each resource's path, and hands everything to the
 * UploadManager singleton together with spaceName and taskId. The immediate reply only says the
 * upload was set up. Later status changes arrive in the uploader listeners, which send events
 * tagged with task_id through sendMessage, and close the uploader in the branches logged as fail,
 * cancel or complete.
 */
package gsdk.impl.rn.DEFAULT;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.ttgame.sdk.module.bridge.ICommonBridgeInterface;
import com.bytedance.ttgame.sdk.module.bridge.IResultCallback;
import com.ss.bduploader.BDImageInfo;
import com.ss.bduploader.BDImageUploaderListener;
import com.ss.bduploader.BDVideoInfo;
import com.ss.bduploader.BDVideoUploaderListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps no state of its own. The uploaders live in the UploadManager singleton, so starting a new
 * upload of a kind replaces the one tracked there.
 */
public class UploadBridge extends ICommonBridgeInterface {

    @Override
    public void onBridgeCalled(String method, HashMap map, IResultCallback iResultCallback) {
        // Every call is logged with its method name before any checks run.
        Log.d("RNUploadModule", "onBridgeCalled method = " + method);
        if ("upload".equals(method)) {
            // Checks run in a fixed order: map, domain, uploadRes, access key, secret key, session
            // token, then uploadType. Only the first failure is reported.
            if (map == null) {
                HashMap<String, Object> reply = new HashMap<>();
                reply.put("code", "-1");
                reply.put("message", "map is null");
                iResultCallback.onFailed(reply);
                return;
            }

            String domain = "";
            if (map.containsKey("domain")) {
                domain = (String) map.get("domain");
            }
            if (TextUtils.isEmpty(domain)) {
                HashMap<String, Object> reply = new HashMap<>();
                reply.put("code", "-1");
                reply.put("message", "domain is empty");
                iResultCallback.onFailed(reply);
                return;
            }

            List<Map<String, String>> uploadRes = null;
            if (map.containsKey("uploadRes")) {
                // This cast checks only that the value is a List. Each element is cast to Map when
                // it is read below.
                uploadRes = (List<Map<String, String>>) map.get("uploadRes");
            }
            if (uploadRes == null || uploadRes.size() == 0) {
                HashMap<String, Object> reply = new HashMap<>();
                reply.put("code", "-1");
                reply.put("message", "uploadRes is empty");
                iResultCallback.onFailed(reply);
                return;
            }

            // There is one slot for each uploadRes entry. An entry that is null or has no path key
            // leaves its slot null; for example [{path:"a"}, {}] gives ["a", null].
            String[] paths = new String[uploadRes.size()];
            for (int i = 0; i < uploadRes.size(); i++) {
                Map<String, String> resource = uploadRes.get(i);
                if (resource != null && resource.containsKey("path")) {
                    paths[i] = resource.get("path");
                }
            }

            String topAccessKey = "";
            if (map.containsKey("topAccessKey")) {
                topAccessKey = (String) map.get("topAccessKey");
            }
            if (TextUtils.isEmpty(topAccessKey)) {
                HashMap<String, Object> reply = new HashMap<>();
                reply.put("code", "-1");
                reply.put("message", "topAccessKey is empty");
                iResultCallback.onFailed(reply);
                return;
            }

            String topSecretKey = "";
            if (map.containsKey("topSecretKey")) {
                topSecretKey = (String) map.get("topSecretKey");
            }
            if (TextUtils.isEmpty(topSecretKey)) {
                HashMap<String, Object> reply = new HashMap<>();
                reply.put("code", "-1");
                reply.put("message", "topSecretKey is empty");
                iResultCallback.onFailed(reply);
                return;
            }

            String topSessionToken = "";
            if (map.containsKey("topSessionToken")) {
                topSessionToken = (String) map.get("topSessionToken");
            }
            if (TextUtils.isEmpty(topSessionToken)) {
                HashMap<String, Object> reply = new HashMap<>();
                reply.put("code", "-1");
                reply.put("message", "topSessionToken is empty");
                iResultCallback.onFailed(reply);
                return;
            }

            // spaceName and taskId are not required. They may stay empty, or be null when the key
            // is present with a null value, and they are passed on as they are.
            String spaceName = "";
            if (map.containsKey("spaceName")) {
                spaceName = (String) map.get("spaceName");
            }

            String uploadType = "";
            if (map.containsKey("uploadType")) {
                uploadType = (String) map.get("uploadType");
            }

            String taskId = "";
            if (map.containsKey("taskId")) {
                taskId = (String) map.get("taskId");
            }

            // uploadType is checked only after all the other values have been read and the
            // credentials have passed.
            if (TextUtils.isEmpty(uploadType)) {
                HashMap<String, Object> reply = new HashMap<>();
                reply.put("code", "-1");
                reply.put("message", "uploadType is empty");
                iResultCallback.onFailed(reply);
            } else if ("image".equals(uploadType)) {
                try {
                    // Success here only means that setting up and starting the upload did not
                    // throw. The results for each file and for the whole upload arrive later as
                    // events.
                    uploadImages(domain, paths, topAccessKey, topSecretKey, topSessionToken, spaceName, taskId);
                    HashMap<String, Object> reply = new HashMap<>();
                    reply.put("code", "0");
                    reply.put("message", "success");
                    iResultCallback.onSuccess(reply);
                } catch (Exception e) {
                    HashMap<String, Object> reply = new HashMap<>();
                    reply.put("code", "-1");
                    reply.put("message", "upload image error " + e.getMessage());
                    iResultCallback.onFailed(reply);
                }
            } else if ("video".equals(uploadType)) {
                try {
                    // Only the first path is uploaded for video, and any other uploadRes entries
                    // are ignored. A null first slot is passed on unchanged.
                    uploadVideo(domain, paths[0], topAccessKey, topSecretKey, topSessionToken, spaceName, taskId);
                    HashMap<String, Object> reply = new HashMap<>();
                    reply.put("code", "0");
                    reply.put("message", "success");
                    iResultCallback.onSuccess(reply);
                } catch (Exception e) {
                    HashMap<String, Object> reply = new HashMap<>();
                    reply.put("code", "-1");
                    reply.put("message", "upload video error " + e.getMessage());
                    iResultCallback.onFailed(reply);
                }
            } else {
                HashMap<String, Object> reply = new HashMap<>();
                reply.put("code", "-1");
                reply.put("message", "upload type should be video|image");
                iResultCallback.onFailed(reply);
            }
        } else {
            HashMap<String, Object> reply = new HashMap<>();
            reply.put("code", "-1");
            reply.put("message", "method should be upload");
            iResultCallback.onFailed(reply);
        }
    }

    @Override
    public String getName() {
        return "RNUploadModule";
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Each listener status is mapped to its own event name, and any other status value is ignored.
     * The taskId captured here is added to every event so the reports can be told apart from those
     * of other uploads.
     */
    private void uploadImages(String domain, String[] path, String topAccessKey, String topSecretKey, String topSessionToken, String spaceName, String taskId) {
        UploadManager.getInstance().startImageUpload(domain, path, topAccessKey, topSecretKey, topSessionToken, spaceName, new BDImageUploaderListener() {
            @Override
            public void onNotify(int status, long progress, BDImageInfo info) {
                // Reports a single file's failure by its file index. The upload as a whole keeps
                // running, because the uploader is not closed in this branch.
                if (status == 7) {
                    Log.d("RNUploadModule", "upload single image fail");
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("file_index", info.mFileIndex);
                    map.put("task_id", taskId);
                    sendMessage("event_gumiho_image_upload_fail_single", map);
                } else if (status == 6) {
                    // Reports a single file's success with its storage key as uri, plus the
                    // metadata, progress and error fields copied from the info object.
                    Log.d("RNUploadModule", "upload single image complete mEncryptionMeta: " + info.mEncryptionMeta + ", mMetaInfo: " + info.mMetaInfo + ", mImageTosKey: " + info.mImageTosKey + ", mFileIndex: " + info.mFileIndex + ", mProgress: " + info.mProgress);
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("task_id", taskId);
                    map.put("uri", info.mImageTosKey);
                    map.put("file_index", info.mFileIndex);
                    map.put("progress", info.mProgress);
                    map.put("error_code", info.mErrorCode);
                    map.put("error_msg", info.mErrorMsg);
                    map.put("meta_info", info.mMetaInfo);
                    map.put("encryption_meta", info.mEncryptionMeta);
                    sendMessage("event_gumiho_image_upload_success_single", map);
                } else if (status == 2) {
                    Log.d("RNUploadModule", "upload image fail");
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("task_id", taskId);
                    sendMessage("event_gumiho_image_upload_fail", map);
                    UploadManager.getInstance().stopImageUpload();
                } else if (status == 1) {
                    Log.d("RNUploadModule", "upload image progress " + progress);
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("file_index", info.mFileIndex);
                    // The progress argument is narrowed from long to int before it is sent.
                    map.put("progress", (int) progress);
                    map.put("task_id", taskId);
                    sendMessage("event_gumiho_image_upload_progress", map);
                } else if (status == 0) {
                    Log.d("RNUploadModule", "upload image complete");
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("task_id", taskId);
                    sendMessage("event_gumiho_image_upload_success", map);
                    UploadManager.getInstance().stopImageUpload();
                }
            }

            @Override
            public int imageUploadCheckNetState(int status, int retryCount) {
                // Returns 1 for every status and retry count, so the answer never depends on the
                // actual network state.
                return 1;
            }

            // Library log output is dropped.
            @Override
            public void onLog(int level, int sdkCode, String logInfo) {

            }
        });
    }

    private void uploadVideo(String domain, String path, String topAccessKey, String topSecretKey, String topSessionToken, String spaceName, String taskId) {
        // Follows the same pattern as uploadImages. The fail, cancel and complete branches each
        // send their event and then close the video uploader; status 1 reports progress; any other
        // status is ignored.
        UploadManager.getInstance().startVideoUpload(domain, path, topAccessKey, topSecretKey, topSessionToken, spaceName, new BDVideoUploaderListener() {
            @Override
            public void onNotify(int status, long progress, BDVideoInfo info) {
                if (status == 2) {
                    Log.d("RNUploadModule", "upload video fail");
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("task_id", taskId);
                    sendMessage("event_gumiho_video_upload_fail", map);
                    UploadManager.getInstance().stopVideoUpload();
                } else if (status == 3) {
                    Log.d("RNUploadModule", "upload video cancel");
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("task_id", taskId);
                    sendMessage("event_gumiho_video_upload_cancel", map);
                    UploadManager.getInstance().stopVideoUpload();
                } else if (status == 0) {
                    Log.d("RNUploadModule", "upload video complete");
                    HashMap<String, Object> map = new HashMap<>();
                    // The success payload narrows mProgress and mErrorCode to int. The progress
                    // events in the status 1 branch use the callback's progress argument instead
                    // of info.
                    map.put("video_id", info.mVideoId);
                    map.put("cover_uri", info.mCoverUri);
                    map.put("encryption_meta", info.mEncryptionMeta);
                    map.put("progress", (int) info.mProgress);
                    map.put("error_msg", info.mErrorMsg);
                    map.put("tos_key", info.mTosKey);
                    map.put("video_media_info", info.mVideoMediaInfo);
                    map.put("error_code", (int) info.mErrorCode);
                    map.put("task_id", taskId);
                    sendMessage("event_gumiho_video_upload_success", map);
                    UploadManager.getInstance().stopVideoUpload();
                } else if (status == 1) {
                    Log.d("RNUploadModule", "upload video progress: " + progress);
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("progress", (int) progress);
                    map.put("task_id", taskId);
                    sendMessage("event_gumiho_video_upload_progress", map);
                }
            }

            @Override
            public void onUploadVideoStage(int subStage, long usedTime) {
                Log.d("RNUploadModule", "onUploadVideoStage " + subStage + ", " + usedTime);
            }

            @Override
            public int videoUploadCheckNetState(int status, int retry_count) {
                // Logs the status and retry count, then always returns 1, like the image listener.
                Log.d("RNUploadModule", "videoUploadCheckNetState, errorCode: " + status + ", tryCount: " + retry_count);
                return 1;
            }

            @Override
            public String getStringFromExtern(int fileSize) {
                return null;
            }

            @Override
            public void onLog(int level, int sdkCode, String logInfo) {

            }
        });
    }
}
