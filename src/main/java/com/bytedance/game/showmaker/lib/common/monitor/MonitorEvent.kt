/*
 * Builds a monitoring event from a name, a type and three keyed maps (category, metrics, extra),
 * using chainable setters that each return the same instance. MonitorReporter reads the event back
 * in one of three forms, depending on where it sends it: the nested toJson shape, one merged map
 * from toFlatJson, or the three separate JSONObjects. report hands the event to MonitorReporter,
 * so every field should be set before calling it.
 */
package com.bytedance.game.showmaker.lib.common.monitor

import com.bytedance.game.showmaker.lib.common.monitor.MonitorEventFactory.KEY_CATEGORY
import com.bytedance.game.showmaker.lib.common.monitor.MonitorEventFactory.KEY_EVENT_NAME
import com.bytedance.game.showmaker.lib.common.monitor.MonitorEventFactory.KEY_EVENT_TYPE
import com.bytedance.game.showmaker.lib.common.monitor.MonitorEventFactory.KEY_EXTRA
import com.bytedance.game.showmaker.lib.common.monitor.MonitorEventFactory.KEY_METRICS
import org.json.JSONObject

/**
 * Subclasses supply reportName, which MonitorReporter uses as the outgoing name when it sends an
 * event under its type.
 */
abstract class MonitorEvent(val eventName: String) {
    private var eventType = ""

    private val category = mutableMapOf<String, Any?>()

    private val metrics = mutableMapOf<String, Any?>()

    private val extra = mutableMapOf<String, Any?>()

    abstract val reportName: String

    fun getEventType(): String {
        return eventType
    }

    /**
     * An empty type updates the field but leaves any KEY_EVENT_TYPE entry from an earlier call in
     * category. For example, setEventType("api_call") followed by setEventType("") still leaves
     * api_call in category.
     */
    fun setEventType(type: String): MonitorEvent {
        this.eventType = type
        if (type.isNotEmpty()) {
            this.addCategory(KEY_EVENT_TYPE, type)
        }
        return this
    }

    fun addCategories(map: Map<String, Any?>): MonitorEvent {
        category.putAll(map)
        return this
    }

    fun addCategory(key: String, value: Any?): MonitorEvent {
        category[key] = value
        return this
    }

    fun addMetrics(map: Map<String, Any?>): MonitorEvent {
        metrics.putAll(map)
        return this
    }

    fun addMetric(key: String, value: Any?): MonitorEvent {
        metrics[key] = value
        return this
    }

    fun addExtras(map: Map<String, Any?>): MonitorEvent {
        extra.putAll(map)
        return this
    }

    fun addExtra(key: String, value: Any?): MonitorEvent {
        extra[key] = value
        return this
    }

    fun putCategory(key: String, value: Any?): MonitorEvent = addCategory(key, value)

    fun putMetric(key: String, value: Any?): MonitorEvent = addMetric(key, value)

    fun report() {
        MonitorReporter.reportMonitorEvent(this)
    }

    fun getCategory(): JSONObject {
        return JSONObject(category)
    }

    fun getMetrics(): JSONObject {
        return JSONObject(metrics)
    }

    fun getExtra(): JSONObject {
        return JSONObject(extra)
    }

    /**
     * Later maps overwrite earlier ones on equal keys, so a key present in both category and extra
     * takes the extra value.
     */
    fun toFlatJson(): JSONObject {
        val data = HashMap<String, Any?>()
        data.putAll(category)
        data.putAll(metrics)
        data.putAll(extra)
        return JSONObject(data)
    }

    fun toJson(): JSONObject {
        val data = HashMap<String, Any?>()
        data[KEY_EVENT_NAME] = eventName
        data[KEY_CATEGORY] = getCategory()
        data[KEY_METRICS] = getMetrics()
        data[KEY_EXTRA] = getExtra()
        return JSONObject(data)
    }
}
