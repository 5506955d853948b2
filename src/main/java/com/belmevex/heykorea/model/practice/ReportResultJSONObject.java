package com.belmevex.heykorea.model.practice;

import rd.b_2;

/**
 * report stays null until set, so check getReport() for null before calling getStatusCode().
 * statusCode is an Integer and may also be null.
 */
public final class ReportResultJSONObject {

    @b_2("Report")
    private Report report;

    public final Report getReport() {
        return report;
    }

    public final void setReport(Report report) {
        this.report = report;
    }

    public static final class Report {

        @b_2("message")
        private String message;

        @b_2("statusCode")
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
