/*
 * Holds one TestsObject, which groups a list of LessonJSONObject.Content questions with a list of
 * link_data strings and a _url_ string. Every field is final and set only through a constructor,
 * with no null checks.
 */
package com.belmevex.heykorea.model.test_out;

import com.belmevex.heykorea.model.unit.LessonJSONObject;

import java.util.List;

public final class TestOutJSONObject {

    private final TestsObject Tests;

    public TestOutJSONObject(TestsObject tests) {
        Tests = tests;
    }

    public final TestsObject getTests() {
        return Tests;
    }

    public static final class TestsObject {
        private final List<LessonJSONObject.Content> contents;
        /**
         * A List<String> here, whereas LessonJSONObject.Lessons holds its link_data key as a
         * single String.
         */
        private final List<String> link_data;
        private final String _url_;

        public TestsObject(List<LessonJSONObject.Content> contents, List<String> link_data, String _url_) {
            this.contents = contents;
            this.link_data = link_data;
            this._url_ = _url_;
        }

        public final List<LessonJSONObject.Content> getContents() {
            return contents;
        }

        public final List<String> getLink_data() {
            return link_data;
        }

        public final String get_url_() {
            return _url_;
        }
    }
}
