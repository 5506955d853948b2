/*
 * A mutable set of achievement counters, one boxed Integer per counter plus an ArrayList of
 * Integer values, each with a plain getter and setter. No constructor is declared, so Java
 * supplies the no-argument one and every field starts null until something sets it. The class
 * holds no logic: values are neither validated nor derived from one another. Several field names
 * echo constant names in TrophyJSONObject, such as anhNangCuaAnh and ANH_NANG_CUA_ANH, but no code
 * here links a field to a constant.
 */
package com.belmevex.heykorea.model.user;

import java.util.ArrayList;

public final class AchievementJSONObject {
    /**
     * Every counter is a boxed Integer, so a counter that was never set reads as null, not 0;
     * unboxing it in arithmetic throws NullPointerException.
     */
    private Integer anhNangCuaAnh;

    private Integer conNghien;

    private Integer cudem;

    private Integer cunTuGiac;

    private Integer dangNhap;

    private Integer dungLienTiep;

    private Integer expMax;
    private Integer fanCuong;

    private Integer fanHamMo;

    private Integer fiveStar;

    private Integer gioiThieu;

    private Integer hocPhan;

    private Integer hocPhanTrenNgay;

    private Integer khongSai;

    /**
     * Holds a list reference, not a copy of one, so this object and whoever set the list share the
     * same elements.
     */
    private ArrayList<Integer> listDanhHieu;

    private Integer luyenNoi;

    private Integer luyenViet;

    private Integer maTocDo;

    private Integer onTap;

    private Integer premium;

    private Integer saiLienTiep;

    private Integer theFlash;

    private Integer tiaChopDen;

    private Integer vuotCap;

    private Integer xmen;

    /**
     * Each getter returns exactly what was last set, or null if its setter was never called.
     */
    public final Integer getAnhNangCuaAnh() { return anhNangCuaAnh; }

    public final Integer getConNghien() { return conNghien; }

    public final Integer getCudem() { return cudem; }

    public final Integer getCunTuGiac() { return cunTuGiac; }

    public final Integer getDangNhap() { return dangNhap; }

    public final Integer getDungLienTiep() { return dungLienTiep; }

    public final Integer getExpMax() { return expMax; }

    public final Integer getFanCuong() { return fanCuong; }

    public final Integer getFanHamMo() { return fanHamMo; }

    public final Integer getFiveStar() { return fiveStar; }

    public final Integer getGioiThieu() { return gioiThieu; }

    public final Integer getHocPhan() { return hocPhan; }

    public final Integer getHocPhanTrenNgay() { return hocPhanTrenNgay; }

    public final Integer getKhongSai() { return khongSai; }

    /**
     * Returns the held list itself, so adding or removing elements through the result changes this
     * object; it returns null if setListDanhHieu was never called.
     */
    public final ArrayList<Integer> getListDanhHieu() { return listDanhHieu; }

    public final Integer getLuyenNoi() { return luyenNoi; }

    public final Integer getLuyenViet() { return luyenViet; }

    public final Integer getMaTocDo() { return maTocDo; }

    public final Integer getOnTap() { return onTap; }

    public final Integer getPremium() { return premium; }

    public final Integer getSaiLienTiep() { return saiLienTiep; }

    public final Integer getTheFlash() { return theFlash; }

    public final Integer getTiaChopDen() { return tiaChopDen; }

    public final Integer getVuotCap() { return vuotCap; }

    public final Integer getXmen() { return xmen; }

    /**
     * Setters take any value, including null and negative numbers, and check nothing.
     */
    public final void setAnhNangCuaAnh(Integer anhNangCuaAnh) { this.anhNangCuaAnh = anhNangCuaAnh; }

    public final void setConNghien(Integer conNghien) { this.conNghien = conNghien; }

    public final void setCudem(Integer cudem) { this.cudem = cudem; }

    public final void setCunTuGiac(Integer cunTuGiac) { this.cunTuGiac = cunTuGiac; }

    public final void setDangNhap(Integer dangNhap) { this.dangNhap = dangNhap; }

    public final void setDungLienTiep(Integer dungLienTiep) { this.dungLienTiep = dungLienTiep; }

    public final void setExpMax(Integer expMax) { this.expMax = expMax; }

    public final void setFanCuong(Integer fanCuong) { this.fanCuong = fanCuong; }

    public final void setFanHamMo(Integer fanHamMo) { this.fanHamMo = fanHamMo; }

    public final void setFiveStar(Integer fiveStar) { this.fiveStar = fiveStar; }

    public final void setGioiThieu(Integer gioiThieu) { this.gioiThieu = gioiThieu; }

    public final void setHocPhan(Integer hocPhan) { this.hocPhan = hocPhan; }

    public final void setHocPhanTrenNgay(Integer hocPhanTrenNgay) { this.hocPhanTrenNgay = hocPhanTrenNgay; }

    public final void setKhongSai(Integer khongSai) { this.khongSai = khongSai; }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show
     * through getListDanhHieu.
     */
    public final void setListDanhHieu(ArrayList<Integer> listDanhHieu) { this.listDanhHieu = listDanhHieu; }

    public final void setLuyenNoi(Integer luyenNoi) { this.luyenNoi = luyenNoi; }

    public final void setLuyenViet(Integer luyenViet) { this.luyenViet = luyenViet; }

    public final void setMaTocDo(Integer maTocDo) { this.maTocDo = maTocDo; }

    public final void setOnTap(Integer onTap) { this.onTap = onTap; }

    public final void setPremium(Integer premium) { this.premium = premium; }

    public final void setSaiLienTiep(Integer saiLienTiep) { this.saiLienTiep = saiLienTiep; }

    public final void setTheFlash(Integer theFlash) { this.theFlash = theFlash; }

    public final void setTiaChopDen(Integer tiaChopDen) { this.tiaChopDen = tiaChopDen; }

    public final void setVuotCap(Integer vuotCap) { this.vuotCap = vuotCap; }

    public final void setXmen(Integer xmen) { this.xmen = xmen; }
}
