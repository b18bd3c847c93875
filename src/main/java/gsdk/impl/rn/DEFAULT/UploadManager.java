/*
 * Holds the single shared UploadManager and, through it, the latest video uploader and the latest
 * image uploader. Each start method builds a new uploader, configures it, attaches the listener
 * and starts it, replacing the field for that kind. Each stop method closes whatever the field
 * holds at that moment, and does nothing if that kind of upload was never started.
 */
package gsdk.impl.rn.DEFAULT;

import com.ss.bduploader.BDImageUploader;
import com.ss.bduploader.BDImageUploaderListener;
import com.ss.bduploader.BDVideoUploader;
import com.ss.bduploader.BDVideoUploaderListener;

public class UploadManager {

    /**
     * Both fields are overwritten on every start call; the uploader they held before is not closed
     * here.
     */
    private BDVideoUploader videoUploader = null;
    private BDImageUploader imageUploader = null;

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private volatile static UploadManager instance;

    private UploadManager() {

    }

    public static UploadManager getInstance() {
        // The first check avoids taking the lock once the instance exists. The second check,
        // inside the lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }

        return instance;
    }

    public void startVideoUpload(String uploadDomain, String pathName, String topAccessKey, String topSecretKey, String topSessionToken, String spaceName, BDVideoUploaderListener listener) {
        // A new uploader is created on every call, so stopVideoUpload afterwards affects only this
        // one.
        videoUploader = new BDVideoUploader();
        // 设置上传域名
        videoUploader.setUploadDomain(uploadDomain);
        // 设置上传视频地址
        videoUploader.setPathName(pathName);
        // 设置TopAccessKey、TopSecretKey、TopSessionToken、SpaceName参数
        videoUploader.setTopAccessKey(topAccessKey);
        // The credential values are passed through unchecked; UploadBridge has already rejected
        // empty ones.
        videoUploader.setTopSecretKey(topSecretKey);
        videoUploader.setTopSessionToken(topSessionToken);
        videoUploader.setSpaceName(spaceName);
        // 设置分片大小
        videoUploader.setSliceSize(512 * 1024);
        // 设置Socket 连接个数
        videoUploader.setSocketNum(1);
        // 设置上传网络类型
        videoUploader.setNetworkType(1, -1);
        // The listener is attached after all settings and just before start, so it is in place
        // when the upload begins.
        videoUploader.setListener(listener);
        // 开始上传
        videoUploader.start();
    }

    public void startImageUpload(String uploadDomain, String[] filePath, String topAccessKey, String topSecretKey, String topSessionToken, String spaceName, BDImageUploaderListener listener) {
        // Configured like the video uploader, plus limits on concurrent files, retries and HTTPS.
        imageUploader = new BDImageUploader();
        // 设置上传域名
        imageUploader.setUploadDomain(uploadDomain);
        // 设置上传图片地址
        imageUploader.setFilePath(filePath.length, filePath);
        // 设置TopAccessKey、TopSecretKey、TopSessionToken、SpaceName参数
        imageUploader.setTopAccessKey(topAccessKey);
        imageUploader.setTopSecretKey(topSecretKey);
        imageUploader.setTopSessionToken(topSessionToken);
        imageUploader.setSpaceName(spaceName);
        // 设置分片大小
        imageUploader.setSliceSize(512 * 1024);
        // 设置上传使用的Socket数量
        imageUploader.setSocketNum(1);
        // 设置并发文件数量
        imageUploader.setMaxConcurrentFileNum(9);
        // Slices and whole files are each retried up to 2 times, according to the setter names.
        imageUploader.setSliceRetryCount(2);
        imageUploader.setFileRetryCount(2);
        // 设置使用网络类型
        imageUploader.setNetworkType(1, -1);
        // 启用https
        imageUploader.setEnableHttps(1);
        // Same order as the video path: set the listener, then start.
        imageUploader.setListener(listener);
        // 开始上传
        imageUploader.start();
    }

    public void stopVideoUpload() {
        // The field is not cleared after close, so a later stop call closes the same uploader
        // again.
        if (null != videoUploader) {
            videoUploader.close();
        }
    }

    public void stopImageUpload() {
        if (null != imageUploader) {
            imageUploader.close();
        }
    }
}
