/*
 * Completes AppInfoProvider with fixed monitor settings and report endpoints, each returned as a
 * one-element list.
 */
package gsdk.impl.gamevideoplayer.DEFAULT

class MonitorUrlProvider : AppInfoProvider() {

    override fun getConfigUrls(): List<String> {
        return listOf("https://telemetry.example/monitor/appmonitor/v2/settings")
    }

    override fun getReportUrls(): List<String> {
        return listOf("https://telemetry.example/monitor/collect/")
    }
}
