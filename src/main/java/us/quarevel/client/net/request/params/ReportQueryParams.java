/*
 * Holds the terminal id, start and end times and statistics type for a report query, with plain
 * getters and setters. No field carries a Gson annotation. statisticsType starts at 2 instead of
 * the int default of 0.
 */
package us.quarevel.client.net.request.params;

public class ReportQueryParams {

    private long endTime;
    private int statisticsType = 2;
    private long startTime;
    private String terminalId;

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStatisticsType() {
        return statisticsType;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatisticsType(int statisticsType) {
        this.statisticsType = statisticsType;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }
}
