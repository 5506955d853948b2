/*
 * Holds one trophy's id together with current and total counts, and turns the two counts into a
 * whole-number percentage in getProcess. The class also declares a table of named int constants,
 * and a Companion instance that holds no state. The three fields are final and set only in the
 * constructor, so getProcess gives the same result on every call.
 */
package com.belmevex.heykorea.model.user;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TrophyJSONObject {
    /**
     * The single Companion instance is built when the class is initialized, with null passed as
     * the unused marker.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Fifty constants use each value from 1 to 50 exactly once and are listed by name, not by
     * value, so a new constant's value has to be checked against the whole table; nothing enforces
     * that values are unique, and no code in this class compares id with them.
     */
    public static final int ANH_CAN_THAN = 26;

    public static final int ANH_NANG_CUA_ANH = 38;

    public static final int BE_CAN_THAN = 25;

    public static final int CHIEC_BUNG_DOI = 8;

    public static final int CHUYEN_GIA_VUOT_CAP = 19;

    public static final int CON_NGHIEN = 46;
    public static final int CUN_BA_TAM = 22;
    public static final int CUN_CAY_CUOC = 28;
    public static final int CUN_CHAM_CHI = 10;
    public static final int CUN_CON = 1;
    public static final int CUN_DAU_DAN = 4;
    public static final int CUN_DAY_THI = 2;
    public static final int CUN_GIA_LANG = 5;
    public static final int CUN_GUONG_MAU = 12;
    public static final int CUN_ME_NOI = 21;
    public static final int CUN_NHA_HANG_XOM = 15;
    public static final int CUN_NHA_MINH = 17;

    public static final int CUN_NHA_NGUOI_TA = 16;
    public static final int CUN_RAT_RANH = 13;
    public static final int CUN_TAP_NOI = 20;
    public static final int CUN_TAP_VIET = 47;
    public static final int CUN_THANG_THIEN = 9;
    public static final int CUN_TRUONG_THANH = 3;
    public static final int CUN_TU_GIAC = 43;
    public static final int CU_DEM = 37;
    public static final int FAN_CUONG = 45;
    public static final int FAN_HAM_MO = 44;
    public static final int FIVE_STAR = 42;
    public static final int KHUC_XUONG_BAC = 6;

    public static final int KHUC_XUONG_VANG = 7;
    public static final int LOA_PHUONG = 23;
    public static final int MAY_IN = 49;
    public static final int MA_TOC_DO = 34;
    public static final int NGUOI_GIOI_THIEU = 41;
    public static final int NHA_SUU_TAM = 31;
    public static final int ONG_CAN_THAN = 27;
    public static final int ONG_GIAO = 50;
    public static final int PREMIUM = 40;
    public static final int SIEU_NANG_LUC = 29;
    public static final int THANH_DIEM_DANH = 11;

    public static final int THE_FLASH = 35;
    public static final int THE_HULK = 30;
    public static final int THONG_TAN_XA = 24;
    public static final int THO_SAN = 32;
    public static final int TIA_CHOP_DEN = 36;
    public static final int VO_O_LY = 48;
    public static final int VO_SACH_CHU_DEP = 14;
    public static final int VUA_DANH_HIEU = 33;
    public static final int VUOT_CAP = 18;
    public static final int X_MEN = 39;

    private final Integer current;
    private final Integer id;
    private final Integer total;

    /**
     * Stores all three values without checks; getProcess is written to cope with null current or
     * total.
     */
    public TrophyJSONObject(Integer id, Integer current, Integer total) {
        this.id = id;
        this.current = current;
        this.total = total;
    }

    public final Integer getCurrent() {
        return current;
    }

    public final Integer getId() {
        return id;
    }

    // Progress in percent, capped at 100
    public final int getProcess() {
        // Returns 0 unless total is positive and current is non-null, so a null or zero total
        // never reaches the division. For example, current 3 and total 8 give 3*100/8 = 37,
        // because integer division truncates 37.5. The product current*100 is int arithmetic and
        // stays exact only while current is at most 21474836.
        if (total != null && total > 0 && current != null) {
            // When current is equal to or greater than total, the method returns 100 without
            // dividing, so current 12 and total 10 give 100, not 120.
            return (current < total) ? (current * 100) / total : 100;
        } else {
            return 0;
        }
    }

    public final Integer getTotal() {
        return total;
    }

    /**
     * Holds no state. The DefaultConstructorMarker argument is never read, so both constructors build the same empty
     * object.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
