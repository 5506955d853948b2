/*
 * Groups status and msg strings with a DataObj. DataObj carries a total count, a found flag and a
 * list of ResultObj entries, and each ResultObj holds four strings. The nested classes also have
 * final fields and getters only, so changing any value means building a new object. DataObj and
 * ResultObj check their reference arguments for null the same way the outer class does.
 */
package com.belmevex.heykorea.model.theory;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * All three constructor arguments go through Intrinsics.checkNotNullParameter. The fields are final, so an
 * instance keeps the values it was built with.
 */
public final class WordDetailObject {

    private final String status;
    private final String msg;
    private final DataObj data;

    public WordDetailObject(String status, String msg, DataObj data) {
        Intrinsics.checkNotNullParameter(status, "status");
        Intrinsics.checkNotNullParameter(msg, "msg");
        Intrinsics.checkNotNullParameter(data, "data");
        this.status = status;
        this.msg = msg;
        this.data = data;
    }

    public final String getStatus() {
        return status;
    }

    public final String getMsg() {
        return msg;
    }

    public final DataObj getData() {
        return data;
    }

    public static final class DataObj {
        /**
         * total and found are primitives and are never compared with result. A DataObj built as
         * (5, false, an empty list) is accepted, so code should not derive one of them from the
         * others.
         */
        private final int total;
        private final boolean found;
        private final List<ResultObj> result;

        public DataObj(int total, boolean found, List<ResultObj> result) {
            // Only the list reference is checked; the list may still be empty or hold null
            // elements.
            Intrinsics.checkNotNullParameter(result, "result");
            this.total = total;
            this.found = found;
            this.result = result;
        }

        public final int getTotal() {
            return total;
        }

        public final boolean getFound() {
            return found;
        }

        public final List<ResultObj> getResult() {
            return result;
        }

        public static final class ResultObj {
            private final String m;
            private final String e;
            private final String p_e;
            private final String language;

            /**
             * A null in any of the four throws before any field is set, and the exception names
             * the first null in the order m, e, p_e, language.
             */
            public ResultObj(String m, String e, String p_e, String language) {
                Intrinsics.checkNotNullParameter(m, "m");
                Intrinsics.checkNotNullParameter(e, "e");
                Intrinsics.checkNotNullParameter(p_e, "p_e");
                Intrinsics.checkNotNullParameter(language, "language");
                this.m = m;
                this.e = e;
                this.p_e = p_e;
                this.language = language;
            }

            public final String getM() {
                return m;
            }

            public final String getE() {
                return e;
            }

            public final String getP_e() {
                return p_e;
            }

            public final String getLanguage() {
                return language;
            }
        }
    }
}
