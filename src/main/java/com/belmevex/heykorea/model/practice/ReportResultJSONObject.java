/*
 * Maps a response whose top-level key is Report onto a nested Report object carrying a message and
 * a statusCode. Both levels are mutable through setters.
 */
package com.belmevex.heykorea.model.practice;

import com.google.gson.annotations.SerializedName;

public final class ReportResultJSONObject {

    /**
     * The JSON key is Report with a capital R while the field is lowercase, so SerializedName is
     * what lets Gson match the two.
     */
    @SerializedName("Report")
    private Report report;

    public final Report getReport() {
        return report;
    }

    public final void setReport(Report report) {
        this.report = report;
    }

    public static final class Report {

        @SerializedName("message")
        private String message;

        /**
         * Boxed Integer, so the field stays null when the key is absent rather than becoming 0.
         */
        @SerializedName("statusCode")
        private Integer statusCode;

        public final String getMessage() {
            return message;
        }

        public final Integer getStatusCode() {
            return statusCode;
        }

        public final void setMessage(String message) {
            this.message = message;
        }

        public final void setStatusCode(Integer statusCode) {
            this.statusCode = statusCode;
        }
    }
}
