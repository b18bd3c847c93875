/*
 * Keeps the cloud-record tasks pending on this device and builds the shared pieces of cloud
 * requests and monitor reports. Pending tasks live in taskJson, a JSON object mapping each task id
 * to its alias id. It is read from SharedPreferences once, when the object is first used, and
 * written back in full after each change; each method that reads or changes it is synchronized on
 * the object. setRolId and setSerId override the ids that setRequestCommonParams sends, falling
 * back to ReplayManager's inner config when unset. The debug methods turn their arguments into
 * JSON and hand it to ReplayManager.monitorEvent, two of them only after a SlardarEventReducer
 * filter allows it.
 */
package com.bytedance.ttgame.module.screenrecord.process.cloud

import android.content.Context
import com.bytedance.ttgame.module.screenrecord.SlardarEventReducer
import com.bytedance.ttgame.module.screenrecord.lib.common.CommonUtil
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import org.json.JSONObject

object CloudRecordManager {

    /**
     * 云录状态
     */
    object CloudStatus {
        const val START = 0
        const val END = 2
    }

    object ResultStatus {
        const val FAIL = -1
        const val SUCCESS = 0
    }

    enum class OperateStatus {
        PAUSE, RESUME
    }

    private const val MONITOR_GSDK_REPLAY_FETCH_PENDING_CLOUD_COUNT =
        "gsdk_replay_fetch_pending_cloud_count"

    private const val MONITOR_GSDK_REPLAY_PENDING_OPERATE = "gsdk_replay_pending_operate"

    private const val MONITOR_GSDK_REPLAY_PROCESS_INFO_NAME = "gsdk_replay_process_info"

    private const val MONITOR_GSDK_REPLAY_CLOUD_COMMON_EVENT = "gsdk_replay_cloud_common_event"

    private const val MONITOR_GSDK_REPLAY_HIGHLIGHT_CLOUD_EXIST =
        "gsdk_replay_highLight_cloud_exist"

    private const val MONITOR_GSDK_REPLAY_HIGHLIGHT_CLOUD_RESPONSE =
        "gsdk_replay_highLight_cloud_response"

    // 截取情况
    const val EVENT_CLOUD_PROCESS = "cloud_process"

    // 轮询查询事件情况
    const val EVENT_CLOUD_POLLING = "cloud_polling"

    // 查询事件状态情况
    const val EVENT_CLOUD_BATTLE_STATUS = "cloud_battle_status"


    private const val SP_FILE_NAME = "screenrecord"

    /**
     * 0 means not set; getSerId then reads the server id from ReplayManager's inner config.
     */
    private var serverId = 0

    private var roleId: String =""

    private var taskJson = JSONObject()

    init {
        // Runs when the object is first accessed. If ReplayManager.context is still null then,
        // taskJson starts empty and is not reloaded later. A stored string that is not valid JSON
        // makes JSONObject throw during initialization.
        taskJson = getTaskJson()
    }

    fun setRolId(roleId: String) {
        this.roleId = roleId
    }

    fun setSerId(serverId: Int) {
        this.serverId = serverId
    }

    private fun getRolId(): String {
        if (roleId.isEmpty()) {
            return ReplayManager.innerConfig?.roleId ?: ""
        }
        return roleId
    }

    /**
     * 未设置时从内部配置中取服务器id
     */
    private fun getSerId(): String {
        // Example: with serverId 0 and innerConfig null this gives "", and with
        // innerConfig.serverId 12 it gives "12". After setSerId(7) it gives "7" whatever the
        // config holds.
        if (serverId == 0) {
            return ReplayManager.innerConfig?.serverId?.toString() ?: ""
        }
        return serverId.toString()
    }

    /**
     * Adds or overwrites one task-id-to-alias pair, then writes the whole object back as one
     * string. apply() saves asynchronously, but the in-memory copy, which the other methods read,
     * is already updated. With a null context only memory changes.
     */
    @Synchronized
    fun putString(key: String, value: String) {
        taskJson.put(key, value)
        ReplayManager.context?.getSharedPreferences(
            SP_FILE_NAME, Context.MODE_PRIVATE
        )?.edit()?.putString(CloudNetConstants.CLOUD_RECORD_TASK_ID, taskJson.toString())
            ?.apply()
    }

    @Synchronized
    private fun getTaskJson(): JSONObject {
        val jsonStr = ReplayManager.context?.getSharedPreferences(
            SP_FILE_NAME, Context.MODE_PRIVATE
        )?.getString(CloudNetConstants.CLOUD_RECORD_TASK_ID, "")

        return if (jsonStr == null || jsonStr.isEmpty()) {
            JSONObject()
        } else {
            JSONObject(jsonStr)
        }
    }

    @Synchronized
    fun getTaskList(): List<String> {
        val taskList = ArrayList<String>()
        // Returns a copy of the keys, so callers may iterate it while tasks are added or removed.
        for (key in taskJson.keys()) {
            taskList.add(key)
        }
        return taskList
    }

    @Synchronized
    fun removeTaskId(key: String) {
        // Removing an absent key changes nothing, but the object is still written back.
        taskJson.remove(key)

        ReplayManager.context?.getSharedPreferences(
            SP_FILE_NAME, Context.MODE_PRIVATE
        )?.edit()?.putString(CloudNetConstants.CLOUD_RECORD_TASK_ID, taskJson.toString())
            ?.apply()
    }

    @Synchronized
    fun removeAllTaskId() {
        // 先复制 key, 避免遍历时删除
        for (key in taskJson.keys().asSequence().toList()) {
            taskJson.remove(key)
        }
        ReplayManager.context?.getSharedPreferences(
            SP_FILE_NAME, Context.MODE_PRIVATE
        )?.edit()?.putString(CloudNetConstants.CLOUD_RECORD_TASK_ID, taskJson.toString())
            ?.apply()
    }

    /**
     * Reverse lookup by linear scan. It returns the first task id, in key iteration order, whose
     * alias equals aliasId, or "" when none matches; callers must treat "" as not found.
     */
    @Synchronized
    fun getTaskId(aliasId: String): String {
        for (key in taskJson.keys()) {
            if (aliasId == taskJson.optString(key, "")) {
                return key
            }
        }
        return ""
    }

    @Synchronized
    fun getAliasList(): List<String> {
        val taskList = ArrayList<String>()
        for (key in taskJson.keys()) {
            taskList.add(taskJson.optString(key, ""))
        }
        return taskList
    }

    @Synchronized
    fun getAliasIdsString(): String {
        var result = ""
        for (key in taskJson.keys()) {
            // Joins the aliases with commas and no spaces. For example, tasks t1->a and t2->b give
            // "a,b", and no tasks give "".
            result += if (result.isEmpty()) {
                taskJson.optString(key, "")
            } else {
                ",${taskJson.optString(key, "")}"
            }
        }
        return result
    }

    /**
     * Same joining as getAliasIdsString, but over a given list and without locking, since it
     * touches no shared state. The comma is added only once the result is non-empty, so leading
     * empty items vanish: ["", "b", "", "c"] gives "b,,c".
     */
    fun toAliasIds(aliasIdList: List<String>): String {

        var aliasIds = ""

        aliasIdList.forEach {
            aliasIds += if (aliasIds.isEmpty()) {
                it
            } else {
                ",${it}"
            }
        }

        return aliasIds
    }

    /** The request's form: the set values as text (a null value is left out). */
    fun toParams(map: Map<String, Any?>): Map<String, String> =
        map.filterValues { it != null }.mapValues { it.value.toString() }

    /**
     * Fills the caller's map in place, overwriting any of these keys already present. Missing
     * values become "" rather than null, so toParams still sends them. authType 1 adds the access
     * token, SDK version and package name; any other authType sends only aid, auth_type,
     * sdk_open_id, role_id and server_id.
     */
    fun setRequestCommonParams(map: HashMap<String, Any?>) {

        map[CloudNetConstants.PARAM_AID] = ReplayManager.appId ?: ""
        if (ReplayManager.authType == 1) {
            // access_token
            map[CloudNetConstants.PARAM_ACCESS_TOKEN] = ReplayManager.indieAccessToken ?: ""
        }
        // 鉴权类型
        map[CloudNetConstants.PARAM_AUTH_TYPE] = ReplayManager.authType.toString()
        // sdk openid
        map[CloudNetConstants.PARAM_SDK_OPEN_ID] = ReplayManager.innerConfig?.sdkOpenId ?: ""
        // 角色id
        map[CloudNetConstants.PARAM_ROLE_ID] = getRolId()
        // 服务器id
        map[CloudNetConstants.PARAM_SERVER_ID] = getSerId()

        if (ReplayManager.authType == 1) {
            // sdk版本号
            map[CloudNetConstants.PARAM_REPLAY_SDK_VERSION] = ReplayManager.REPLAY_SDK_VERSION
            // 应用包名
            map[CloudNetConstants.PARAM_APP_PACKAGE] = ReplayManager.getPackageName()
        }

    }

    /**
     * Builds a fallback response body. For example, msg "timeout" gives
     * {"code":-1001,"message":"fail msg: timeout"}, and CloudRecordErrorCode.getGSDkError turns
     * that code into -122001.
     */
    fun getDefaultData(msg: String = ""): String {
        val json = JSONObject()
        json.put(CloudNetConstants.PARAM_CODE, CloudRecordErrorCode.ERROR_COMMON_PARAMS)
        json.put(CloudNetConstants.PARAM_MESSAGE, "fail msg: $msg")
        return json.toString()
    }

    /**
     * Reports exist and result_code in monitorEvent's second argument, with the extra string under
     * the key extra in the fourth.
     */
    fun debugCloudExistMonitor(exist: Boolean, resultCode: Int, extra: String) {
        val tags = JSONObject()
        tags.put(
            "exist",
            exist
        )
        tags.put(
            "result_code",
            resultCode
        )
        val extraTags = JSONObject()
        extraTags.put(CloudNetConstants.PARAM_EXTRA, extra)
        ReplayManager.monitorEvent(
            MONITOR_GSDK_REPLAY_HIGHLIGHT_CLOUD_EXIST,
            tags,
            null,
            extraTags
        )

        CommonUtil.debugLog("debugRecordMonitor, exist: $exist")

    }

    /**
     * Here count goes in the third argument, not the second. alias_ids is nested one level deeper,
     * inside an object stored under extra.
     */
    fun debugCloudCountExistMonitor(count: Int, aliasIds: String) {
        val tags = JSONObject()
        tags.put(
            "count",
            count
        )
        val extraTags = JSONObject()
        extraTags.put(CloudNetConstants.PARAM_ALIAS_IDS, aliasIds)
        val extras = JSONObject()
        extras.put(CloudNetConstants.PARAM_EXTRA, extraTags)
        ReplayManager.monitorEvent(
            MONITOR_GSDK_REPLAY_FETCH_PENDING_CLOUD_COUNT,
            null,
            tags,
            extras
        )

        CommonUtil.debugLog("debugRecordMonitor, count: $count, aliasIds: $aliasIds")

    }


    fun debugPendingMonitor(operate: OperateStatus, currentIsPause: Boolean, extra: String) {
        val metric = JSONObject()
        metric.put(
            "operate",
            operate.name
        )
        metric.put(
            "current_is_pause",
            currentIsPause
        )
        val extraTags = JSONObject()
        extraTags.put(CloudNetConstants.PARAM_EXTRA, extra)
        ReplayManager.monitorEvent(MONITOR_GSDK_REPLAY_PENDING_OPERATE, null, metric, extraTags)

        CommonUtil.debugLog("debugPendingMonitor, operate: $operate, currentIsPause: $currentIsPause, extra: $extra")

    }

    fun debugCloudResponseMonitor(
        isSuccess: Boolean,
        aliasIds: String,
        logId: String,
        extraInfo: String = ""
    ) {

        // Alias ids, log id and extra info are grouped under cloud_extra. extraInfo defaults to
        // "", which is still sent as a key.
        val metric = JSONObject()
        metric.put(
            "is_success",
            isSuccess
        )
        val extraTags = JSONObject()
        extraTags.put(CloudNetConstants.PARAM_ALIAS_IDS, aliasIds)
        extraTags.put(CloudNetConstants.PARAM_LOG_ID, logId)
        extraTags.put(CloudNetConstants.PARAM_EXTRA_INFO, extraInfo)

        val extras = JSONObject()
        extras.put("cloud_extra", extraTags)
        ReplayManager.monitorEvent(
            MONITOR_GSDK_REPLAY_HIGHLIGHT_CLOUD_RESPONSE,
            metric,
            null,
            extras
        )
        CommonUtil.debugLog("debugCloudResponseMonitor() called with: is_success = $isSuccess, aliasIds = $aliasIds, logId = $logId")

    }

    fun debugProcessMonitor(
        event: String,
        status: Int,
        resultCode: Number,
        duration: Long = 0L,
        extra: String = ""
    ) {
        // The reducer's filter decides from status and result code whether this event is reported;
        // when it refuses, only a debug log is written. resultCode is truncated by toInt() for the
        // filter but sent unchanged in the tags.
        val filter = SlardarEventReducer.getEventFilter(MONITOR_GSDK_REPLAY_PROCESS_INFO_NAME, event)
        if (!filter.shouldReport(status, resultCode.toInt(), 0)) {
            CommonUtil.debugLog("not allow to report $event")
            return
        }
        val tags = JSONObject()
        tags.put("event_name", event)
        tags.put(CloudNetConstants.PARAM_STATUS, status)
        tags.put("result_code", resultCode)
        val metrics = JSONObject()
        // A duration of 0 or less is left out of the metrics rather than sent.
        if (duration > 0) {
            metrics.put(CloudNetConstants.PARAM_DURATION, duration)
        }
        val extraTags = JSONObject()
        extraTags.put(CloudNetConstants.PARAM_EXTRA, extra)
        ReplayManager.monitorEvent(
            MONITOR_GSDK_REPLAY_PROCESS_INFO_NAME,
            tags,
            metrics,
            extraTags
        )
        CommonUtil.debugLog("debugProcessMonitor() called with: event = $event, status = $status, resultCode = $resultCode, duration = $duration, extra = $extra")
    }

    fun debugCommonCloudMonitor(
        event: String,
        status: Int,
        errorCode: Number = 0,
        extra: String = ""
    ) {
        val filter = SlardarEventReducer.getEventFilter(MONITOR_GSDK_REPLAY_CLOUD_COMMON_EVENT, event)
        if (!filter.shouldReport(status, errorCode.toInt(), 0)) {
            CommonUtil.debugLog("not allow to report $event")
            return
        }
        val tags = JSONObject()
        // The event name itself becomes the tag key, with status as its value, so each event adds
        // a differently named tag.
        tags.put(event, status)
        tags.put("error_code", errorCode)
        val extraTags = JSONObject()
        extraTags.put("cloud_extra", extra)
        ReplayManager.monitorEvent(MONITOR_GSDK_REPLAY_CLOUD_COMMON_EVENT, tags, null, extraTags)
        CommonUtil.debugLog("debugCommonCloudMonitor() called with: event = $event, status = $status, extra = $extra")
    }
}
