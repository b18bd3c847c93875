/*
 * Exposes three media calls to the bridge: picking images or videos, previewing a list of media,
 * and saving an image from a URL. onBridgeCalled routes by method name. Each handler needs the
 * current Activity, reads loosely typed options from the request HashMap and falls back to
 * defaults for values that are missing or of the wrong type, then hands off to
 * PictureSelectorLauncher or ImageSaver. Replies go back through the IResultCallback as maps with
 * code and message keys; pickMedia and saveImage reply later from a listener, while preview
 * replies as soon as it has launched. Picked items are written back with the same keys that
 * pickMedia and preview read from a selected list.
 */
package gsdk.impl.rn.DEFAULT;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.ttgame.module.rn.api.ISaveImageListener;
import com.bytedance.ttgame.sdk.module.bridge.ICommonBridgeInterface;
import com.bytedance.ttgame.sdk.module.bridge.IResultCallback;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps no fields; every call works only from its own request map and callback. onActivityResult
 * always returns false, because picker results come back through the OnResultCallbackListener
 * built in pickMedia rather than through activity results.
 */
public class MediaSelectBridge extends ICommonBridgeInterface {
    @Override
    public String getName() {
        return "RNMediaSelectModule";
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBridgeCalled(String method, HashMap map, IResultCallback iResultCallback) {
        // The comparisons call equals on the literal, so a null method name falls through to the
        // failure reply instead of throwing.
        if ("pickMedia".equals(method)) {
            pickMedia(map, iResultCallback);
        } else if ("preview".equals(method)) {
            preview(map, iResultCallback);
        } else if ("saveImage".equals(method)) {
            saveImage(map, iResultCallback);
        } else {
            HashMap<String, Object> reply = new HashMap<>();
            reply.put("code", "-1");
            reply.put("message", "method should be pickMedia or preview or saveImage");
            iResultCallback.onFailed(reply);
        }
    }

    @SuppressWarnings("unchecked")
    private void pickMedia(HashMap map, IResultCallback iResultCallback) {
        // Checks run in a fixed order: Activity, then a null map, then an empty choose_type, then
        // a choose_type outside image, video or all. Only the first failing check is reported, and
        // optional options are parsed only after all of them pass.
        Activity activity = getCurrentActivity();
        if (activity != null) {
            // 检查参数合法性
            if (map == null) {
                HashMap<String, Object> reply = new HashMap<>();
                reply.put("code", "-1");
                reply.put("message", "map is null");
                iResultCallback.onFailed(reply);
                return;
            }

            String chooseType = "";
            if (map.containsKey("choose_type")) {
                chooseType = (String) map.get("choose_type");
            }
            if (TextUtils.isEmpty(chooseType)) {
                HashMap<String, Object> reply = new HashMap<>();
                reply.put("code", "-1");
                reply.put("message", "choose_type is empty");
                iResultCallback.onFailed(reply);
                return;
            }
            if (!"image".equals(chooseType) && !"video".equals(chooseType) && !"all".equals(chooseType)) {
                HashMap<String, Object> reply = new HashMap<>();
                reply.put("code", "-1");
                reply.put("message", "choose_type should be one of image|video|all");
                iResultCallback.onFailed(reply);
                return;
            }

            // 选填参数默认值
            int spanCount = 4;
            try {
                spanCount = (int) ((double) map.get("span_count"));
            } catch (Exception e) {

            }
            int maxCount = 9;
            try {
                maxCount = (int) ((double) map.get("max_count"));
            } catch (Exception e) {

            }
            // Boolean options follow the same rule: an absent or non-Boolean value throws on
            // unboxing and leaves the default true.
            boolean isGif = true;
            try {
                isGif = (boolean) map.get("is_gif");
            } catch (Exception e) {

            }
            boolean isCompress = true;
            try {
                isCompress = (boolean) map.get("is_compress");
            } catch (Exception e) {

            }
            int maxDuration = 0;
            try {
                maxDuration = (int) ((double) map.get("max_duration"));
            } catch (Exception e) {

            }
            String maxDurationHintString = "";
            try {
                // Casting null to String does not throw, so when the key is absent the value
                // becomes null instead of the empty default. Only a non-String value keeps the
                // empty string.
                maxDurationHintString = (String) map.get("max_duration_hint_string");
            } catch (Exception e) {

            }

            // 解析已选中的数据
            List<LocalMedia> selectedList = new ArrayList<>();
            List<Map<String, Object>> selected = null;
            try {
                // At runtime this cast only checks that the value is a List; each element's type
                // is checked separately in the loop below.
                selected = (List<Map<String, Object>>) map.get("selected");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (selected != null) {
                for (int i = 0; i < selected.size(); i++) {
                    Map<String, Object> item = null;
                    try {
                        // An element that is not a Map throws here and is skipped, since item
                        // stays null.
                        item = (Map<String, Object>) selected.get(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (item != null) {
                        LocalMedia media = new LocalMedia();
                        String strId = (String) item.get("id");
                        // The id is read as a decimal string, which matches the String.valueOf
                        // form that onResult writes. An id that cannot be parsed is logged and not
                        // set, and the rest of the item is still used.
                        if (!TextUtils.isEmpty(strId)) {
                            try {
                                media.setId(Long.parseLong(strId));
                            } catch (Exception e) {
                                Log.e("RNMediaSelectModule", e.getMessage());
                            }
                        }
                        media.setMimeType((String) item.get("mime-type"));
                        try {
                            // Unlike the top-level numbers, width and height are unboxed straight
                            // from Integer. A Double value throws here, and that dimension is
                            // simply not set on the media.
                            media.setWidth((int) item.get("width"));
                        } catch (Exception e) {
                        }
                        try {
                            media.setHeight((int) item.get("height"));
                        } catch (Exception e) {
                        }
                        // Each path is set inside its own try, so one value of the wrong type does
                        // not stop the other paths from being copied.
                        try {
                            media.setCompressPath((String) item.get("compress-path"));
                        } catch (Exception e) {
                        }
                        try {
                            media.setRealPath((String) item.get("real-path"));
                        } catch (Exception e) {
                        }
                        try {
                            media.setPath((String) item.get("res-path"));
                        } catch (Exception e) {
                        }
                        try {
                            media.setSandboxPath((String) item.get("sandbox-path"));
                        } catch (Exception e) {
                        }
                        selectedList.add(media);
                    }
                }
            }

            // Defaults to false. As with the other booleans, only a real Boolean value changes it.
            boolean isDisplayCamera = false;
            try {
                isDisplayCamera = (boolean) map.get("display_camera");
            } catch (Exception e) {

            }

            // Decides which of the two launcher entry points is used, and defaults to true. Unlike
            // the other options, a failed read is printed with its stack trace.
            boolean isDispatch = true;
            try {
                isDispatch = (boolean) map.get("is_dispatch");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Turns the picker outcome into the bridge reply. A cancel becomes a failure with code
            // "-1" and message onCancel, and a result becomes code "0" with a data list.
            OnResultCallbackListener callback = new OnResultCallbackListener<LocalMedia>() {
                @Override
                public void onResult(ArrayList<LocalMedia> result) {
                    HashMap<String, Object> reply = new HashMap<>();
                    reply.put("code", "0");
                    reply.put("message", "success");
                    List<Map<String, Object>> data = new ArrayList<>();
                    for (LocalMedia media : result) {
                        Map<String, Object> item = new HashMap<>();
                        // The id is written as a string so that a later pickMedia call can parse
                        // it back with Long.parseLong.
                        item.put("id", String.valueOf(media.getId()));
                        // Picks the compress path if it is non-empty, otherwise the sandbox path
                        // if non-empty, otherwise the real path even when that is empty. For
                        // example, compress "" and sandbox "/s/a.jpg" give "/s/a.jpg". res-path is
                        // not part of this chain.
                        item.put("path", TextUtils.isEmpty(media.getCompressPath()) ? TextUtils.isEmpty(media.getSandboxPath()) ? media.getRealPath() : media.getSandboxPath() : media.getCompressPath());
                        item.put("mime-type", media.getMimeType());
                        item.put("width", media.getWidth());
                        item.put("height", media.getHeight());
                        item.put("compress-path", media.getCompressPath());
                        item.put("sandbox-path", media.getSandboxPath());
                        item.put("real-path", media.getRealPath());
                        item.put("res-path", media.getPath());
                        data.add(item);
                    }
                    reply.put("data", data);
                    iResultCallback.onSuccess(reply);
                }

                @Override
                public void onCancel() {
                    HashMap<String, Object> reply = new HashMap<>();
                    reply.put("code", "-1");
                    reply.put("message", "onCancel");
                    iResultCallback.onFailed(reply);
                }
            };

            // Both launcher methods take the same arguments in the same order; only is_dispatch
            // decides which one runs.
            if (isDispatch) {
                PictureSelectorLauncher.openPickerDispatch(activity, chooseType, isCompress, spanCount, isGif, maxCount, selectedList, isDisplayCamera, maxDuration, maxDurationHintString, callback);
            } else {
                PictureSelectorLauncher.openPicker(activity, chooseType, isCompress, spanCount, isGif, maxCount, selectedList, isDisplayCamera, maxDuration, maxDurationHintString, callback);
            }
        } else {
            HashMap<String, Object> reply = new HashMap<>();
            reply.put("code", "-1");
            reply.put("message", "Activity doesn't exist");
            iResultCallback.onFailed(reply);
        }
    }

    @SuppressWarnings("unchecked")
    private void preview(HashMap map, IResultCallback iResultCallback) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            int position = 0;
            try {
                // A position of 2.0 opens the third item. It is not checked against the size of
                // the list here.
                position = (int) (double) map.get("position");
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayList<LocalMedia> list = new ArrayList<>();
            List<Map<String, Object>> selected = null;
            try {
                selected = (List<Map<String, Object>>) map.get("selected");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (selected != null) {
                for (int i = 0; i < selected.size(); i++) {
                    Map<String, Object> item = null;
                    try {
                        item = (Map<String, Object>) selected.get(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (item != null) {
                        LocalMedia media = new LocalMedia();
                        String strId = (String) item.get("id");
                        if (!TextUtils.isEmpty(strId)) {
                            try {
                                media.setId(Long.parseLong(strId));
                            } catch (Exception e) {
                                Log.e("RNMediaSelectModule", e.getMessage());
                            }
                        }
                        // Unlike pickMedia, these path setters have no try around them, and
                        // sandbox-path is not read. If res-path is empty, the path key is used
                        // instead; that is the key onResult fills with the chosen file.
                        media.setCompressPath((String) item.get("compress-path"));
                        media.setRealPath((String) item.get("real-path"));
                        media.setPath((String) item.get("res-path"));
                        if (TextUtils.isEmpty(media.getPath())) {
                            media.setPath((String) item.get("path"));
                        }
                        media.setMimeType((String) item.get("mime-type"));
                        try {
                            media.setWidth((int) item.get("width"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            media.setHeight((int) item.get("height"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        list.add(media);
                    }
                }
            }
            boolean isDispatch = true;
            try {
                isDispatch = (boolean) map.get("is_dispatch");
            } catch (Exception e) {
            }
            boolean canDownload = false;
            try {
                canDownload = (boolean) map.get("can_download");
            } catch (Exception e) {
            }
            boolean showPosition = false;
            try {
                showPosition = (boolean) map.get("show_position");
            } catch (Exception e) {
            }
            // The same is_dispatch switch as in pickMedia chooses between the two preview entry
            // points.
            if (isDispatch) {
                PictureSelectorLauncher.startDispatchPreview(activity, position, list, canDownload, showPosition);
            } else {
                PictureSelectorLauncher.startPreview(activity, position, list, canDownload, showPosition);
            }
            // Success is reported right after the launch call returns, not when the preview is
            // closed.
            HashMap<String, Object> reply = new HashMap<>();
            reply.put("code", "0");
            reply.put("message", "success");
            iResultCallback.onSuccess(reply);
        } else {
            HashMap<String, Object> reply = new HashMap<>();
            reply.put("code", "-1");
            reply.put("message", "Activity doesn't exist");
            iResultCallback.onFailed(reply);
        }
    }

    @SuppressWarnings("unchecked")
    private void saveImage(HashMap map, IResultCallback iResultCallback) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            HashMap<String, Object> reply = new HashMap<>();
            reply.put("code", "-1");
            reply.put("message", "Activity doesn't exist");
            iResultCallback.onFailed(reply);
            return;
        }

        if (map == null) {
            HashMap<String, Object> reply = new HashMap<>();
            reply.put("code", -1);
            reply.put("message", "map is null");
            iResultCallback.onFailed(reply);
            return;
        }

        String url = "";
        if (map.containsKey("url")) {
            // A url value that is present but null stays null, and the isEmpty check below rejects
            // it the same way as an absent key.
            url = (String) map.get("url");
        }
        if (TextUtils.isEmpty(url)) {
            HashMap<String, Object> reply = new HashMap<>();
            reply.put("code", -1);
            reply.put("message", "url is empty");
            iResultCallback.onFailed(reply);
            return;
        }

        // The saver's own code is passed through on success, along with the file's absolute path.
        // A success callback with no file is turned into a failure with code -9999.
        ImageSaver.save(activity, url, new ISaveImageListener() {
            @Override
            public void onSuccess(int code, File img) {
                // This local map hides the request parameter of the same name for the rest of the
                // callback.
                HashMap<String, Object> map = new HashMap<>();
                if (img != null) {
                    map.put("code", code);
                    map.put("message", "success");
                    map.put("data", img.getAbsolutePath());
                    iResultCallback.onSuccess(map);
                } else {
                    HashMap<String, Object> reply = new HashMap<>();
                    reply.put("code", -9999);
                    reply.put("message", "image is null");
                    iResultCallback.onFailed(reply);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // Failures pass the saver's code and message through unchanged.
                HashMap<String, Object> reply = new HashMap<>();
                reply.put("code", code);
                reply.put("message", msg);
                iResultCallback.onFailed(reply);
            }
        });
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
