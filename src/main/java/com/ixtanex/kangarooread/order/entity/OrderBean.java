/*
 * Holds one order record for a list. Every field except the sub-order list gets a non-null
 * default. getItemType turns the record's type and status into a row layout code, and a multi-item
 * adapter from the library calls it for each row. The TYPE_ constants serve both as values
 * compared against the incoming type and as the returned codes, and the two do not line up one to
 * one: incoming type 10 yields code 6, and incoming 22 yields code 10. The setters hold no checks,
 * so whatever values reach type and status decide the layout at the next getItemType call.
 */
package com.ixtanex.kangarooread.order.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class OrderBean implements MultiItemEntity {
    /**
     * The incoming type equals the returned code only for 1, 4, 5 and 37, and for 2 when status is
     * zero. Types 9, 10, 14 and 20, and types 21 to 34 except 30 and 33, map to other codes.
     */
    public final static int TYPE_1 = 1;
    public final static int TYPE_2 = 2;
    public final static int TYPE_3 = 3;
    public final static int TYPE_4 = 4;
    public final static int TYPE_5 = 5;
    public final static int TYPE_6 = 6;
    public final static int TYPE_7 = 7;
    public final static int TYPE_8 = 8;
    public final static int TYPE_9 = 9;
    public final static int TYPE_10 = 10;
    public final static int TYPE_11 = 11;
    public final static int TYPE_12 = 12;
    public final static int TYPE_13 = 13;
    public final static int TYPE_14 = 14;
    public final static int TYPE_15 = 15;
    public final static int TYPE_16 = 16;
    public final static int TYPE_17 = 17;
    public final static int TYPE_18 = 18;
    public final static int TYPE_19 = 19;
    public final static int TYPE_20 = 20;
    public final static int TYPE_37 = 37;
    /**
     * Returned for any type getItemType does not handle, such as 3, 6 or 30, and for type 2 with a
     * negative status.
     */
    public static final int ERROR = 999;


    /**
     * The one field without a default, so getSubOrderList returns null until setSubOrderList is
     * called.
     */
    private List<SubOrderBean> subOrderList;
    private Float amount = 0F;
    private Integer babyId = 0;
    /**
     * Defaults to the Chinese word for "you" rather than to an empty string.
     */
    private String babyName = "你";
    private Integer bagOrderId = 0;
    private Integer bagSequence = 0;
    private String desc = "";
    private Float discountAmount = 0F;
    private Integer id = 0;
    private Integer overDueDays = 0;
    private Float payAmount = 0F;
    private Boolean showDamage = false;
    private Boolean showPay = false;
    private Boolean showReturn = false;
    private Boolean showShipping = false;
    /**
     * getItemType reads this only when type is 2: zero selects code 2 and any positive value
     * selects code 3. The && short-circuits for other types, so a null here throws
     * NullPointerException on unboxing only when type is 2.
     */
    private Integer status = 0;
    private String statusLabel = "";
    /**
     * Every branch of getItemType unboxes this, so a null here throws NullPointerException there
     * instead of falling through to ERROR.
     */
    private Integer type = 0;
    /**
     * Defaults to the Chinese word for "course".
     */
    private String collegeCourseTitle = "课程";
    /**
     * Starts as a fresh PointsGoodsBean, so getPointsGoodsItemVo returns non-null until a null is
     * set.
     */
    private PointsGoodsBean pointsGoodsItemVo =new PointsGoodsBean();
    private Integer serviceCardId = 0;
    private Integer quantity = 0;
    private String thumbnailImageUrl = "";
    private String orderTitle = "";
    private Integer campId = 0;
    private Integer courseType = 0;
    private Integer circleId = 0;
    private Float cerealAmount = 0F;
    private Float orderReward = 0F;
    private Float performanceReward = 0F;
    private Boolean bookFacade = false;
    private Integer payPoint = 0;

    public Integer getPayPoint() {
        return payPoint;
    }

    public void setPayPoint(Integer payPoint) {
        this.payPoint = payPoint;
    }

    public Boolean getBookFacade() {
        return bookFacade;
    }

    public void setBookFacade(Boolean bookFacade) {
        this.bookFacade = bookFacade;
    }

    public Float getOrderReward() {
        return orderReward;
    }

    public void setOrderReward(Float orderReward) {
        this.orderReward = orderReward;
    }

    public Float getPerformanceReward() {
        return performanceReward;
    }

    public void setPerformanceReward(Float performanceReward) {
        this.performanceReward = performanceReward;
    }

    public Float getCerealAmount() {
        return cerealAmount;
    }

    public void setCerealAmount(Float cerealAmount) {
        this.cerealAmount = cerealAmount;
    }

    public Integer getCircleId() {
        return circleId;
    }

    public void setCircleId(Integer circleId) {
        this.circleId = circleId;
    }

    public Integer getCourseType() {
        return courseType;
    }

    public void setCourseType(Integer courseType) {
        this.courseType = courseType;
    }

    public Integer getCampId() {
        return campId;
    }

    public void setCampId(Integer campId) {
        this.campId = campId;
    }

    public String getOrderTitle() {
        return orderTitle;
    }

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public void setThumbnailImageUrl(String thumbnailImageUrl) {
        this.thumbnailImageUrl = thumbnailImageUrl;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Integer getServiceCardId() {
        return serviceCardId;
    }

    public void setServiceCardId(Integer serviceCardId) {
        this.serviceCardId = serviceCardId;
    }

    public PointsGoodsBean getPointsGoodsItemVo() {
        return pointsGoodsItemVo;
    }

    public void setPointsGoodsItemVo(PointsGoodsBean pointsGoodsItemVo) {
        this.pointsGoodsItemVo = pointsGoodsItemVo;
    }

    public String getCollegeCourseTitle() {
        return collegeCourseTitle;
    }

    public void setCollegeCourseTitle(String collegeCourseTitle) {
        this.collegeCourseTitle = collegeCourseTitle;
    }

    public Float getAmount() {
        return amount;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public Integer getBabyId() {
        return babyId;
    }

    public void setBabyId(Integer babyId) {
        this.babyId = babyId;
    }

    public String getBabyName() {
        return babyName;
    }

    public void setBabyName(String babyName) {
        this.babyName = babyName;
    }

    public Integer getBagOrderId() {
        return bagOrderId;
    }

    public void setBagOrderId(Integer bagOrderId) {
        this.bagOrderId = bagOrderId;
    }

    public Integer getBagSequence() {
        return bagSequence;
    }

    public void setBagSequence(Integer bagSequence) {
        this.bagSequence = bagSequence;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Float getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(Float discountAmount) {
        this.discountAmount = discountAmount;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getOverDueDays() {
        return overDueDays;
    }

    public void setOverDueDays(Integer overDueDays) {
        this.overDueDays = overDueDays;
    }

    public Float getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(Float payAmount) {
        this.payAmount = payAmount;
    }

    public Boolean getShowDamage() {
        return showDamage;
    }

    public void setShowDamage(Boolean showDamage) {
        this.showDamage = showDamage;
    }

    public Boolean getShowPay() {
        return showPay;
    }

    public void setShowPay(Boolean showPay) {
        this.showPay = showPay;
    }

    public Boolean getShowReturn() {
        return showReturn;
    }

    public void setShowReturn(Boolean showReturn) {
        this.showReturn = showReturn;
    }

    public Boolean getShowShipping() {
        return showShipping;
    }

    public void setShowShipping(Boolean showShipping) {
        this.showShipping = showShipping;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Affects the layout code only for records whose type is 2, through the status split in
     * getItemType.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public void setStatusLabel(String statusLabel) {
        this.statusLabel = statusLabel;
    }

    public Integer getType() {
        return type;
    }

    /**
     * The next getItemType call reads the new value directly; no code is cached in this object.
     */
    public void setType(Integer type) {
        this.type = type;
    }

    public List<SubOrderBean> getSubOrderList() {
        return subOrderList;
    }

    public void setSubOrderList(List<SubOrderBean> subOrderList) {
        this.subOrderList = subOrderList;
    }

    /**
     * Tests type, and for type 2 also status, branch by branch, and the first match wins. For
     * example, type 2 with status 3 fails status == 0, passes status > 0 and returns TYPE_3. Type
     * 2 with status -1 passes neither, matches no later branch, and returns ERROR.
     */
    @Override
    public int getItemType() {
        // Incoming types 1 and 9 collapse into one layout.
        if (type == TYPE_1 || type == TYPE_9) {
            return TYPE_1;
        } else if (type == TYPE_2 && status == 0) {
            return TYPE_2;
        } else if (type == TYPE_2 && status > 0) {
            return TYPE_3;
        } else if (type == TYPE_4) {
            return TYPE_4;
        } else if (type == TYPE_5) {
            return TYPE_5;
        } else if (type == TYPE_10) {
            return TYPE_6;
        } else if (type == TYPE_20) {
            return TYPE_7;
        } else if (type == TYPE_14) {
            return TYPE_8;
        } else if (type == 21) {
            return TYPE_9;
        } else if (type == 22) {
            return TYPE_10;
        } else if (type == 23) {
            return TYPE_11;
        } else if (type == 24) {
            return TYPE_12;
        } else if (type == 25) {
            return TYPE_13;
        } else if (type == 26) {
            return TYPE_14;
        } else if (type == 27) {
            return TYPE_15;
        } else if (type == 28) {
            return TYPE_16;
        } else if (type == 29) {
            return TYPE_17;
        } else if (type == 31) {
            return TYPE_18;
        } else if (type == 32) {
            return TYPE_19;
        } else if (type == 34) {
            return TYPE_20;
        } else if (type == TYPE_37) {
            return TYPE_37;
        }else{
            return ERROR;
        }
    }
}
