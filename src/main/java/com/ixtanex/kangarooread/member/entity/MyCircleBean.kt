/*
 * Circle data shared by list and detail screens, which also serves as a multi-type list item for
 * the BaseRecyclerViewAdapterHelper adapter. The constructor argument picks the row type and is
 * kept in mType. getItemType maps it to one of the three companion constants. The remaining fields
 * carry the circle, host and topic data shown in that row.
 */
package com.ixtanex.kangarooread.member.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ixtanex.kangarooread.circle.entity.CircleHostBean
import com.ixtanex.kangarooread.circle.entity.CircleTopicBean
import java.io.Serializable

/**
 * 我的圈子列表Bean
 * 通用实体Bean
 */
class MyCircleBean(type: Int): MultiItemEntity,Serializable {

    /**
     * 列表类型
     */
    var mType:Int = 0


    /**
     * The no-argument form defaults the row type to TYPE_MY_CIRCLE (2).
     */
    constructor ():this(TYPE_MY_CIRCLE)

    init {
        // mType is separate from the type property below, and only mType decides the row type.
        mType = type
    }

    /**
     * Values 1 to 3 map to the matching constants. Any other value, such as 0 or 4, falls back to
     * TYPE_MY_CIRCLE and is treated as a normal my-circle row.
     */
    override fun getItemType(): Int =when(mType){
            1 -> TYPE_FIND_MORE
            2 -> TYPE_MY_CIRCLE
            3 -> TYPE_SHOW_MORE_MY_CIRCLE
            else -> TYPE_MY_CIRCLE
        }



    var id:Int = 0
    var type:Int = 0
    var title: String = ""
    var address: String = ""
    var province: String = ""
    var city: String = ""
    var county: String = ""
    var latitude:Int = 0
    var longitude:Int = 0
    var description: String = ""
    var startTime: Long = 0L
    var hostUserId: Int = 0
    var maxMemberCount: Int = 0
    var enrollCount: Int = 0
    var enrollType: String = ""
    var enrollPrice: Float = 0.0f
    var enrollRule: String = ""
    var coverPic: String = ""
    var picVo: MutableList<String> = mutableListOf()
    var wechatQrCode: String = ""
    var status: Int = 0
    var msgCount: Int = 0
    /**
     * createTime and endTime are Strings defaulting to "0", while startTime and updateTime are
     * Longs.
     */
    var createTime: String = "0"
    var updateTime: Long = 0L
    var userRole: Int = 0
    var displayOrder: Int = 0
    var relatedCampId: Int = 0
    var endTime: String = "0"
    /**========我的圈子差异化字段========*/
    /**
     * 是否被我加上星标1：已加星标，0：未加星标
     */
    var addFlag:Boolean = false

    /**
     * 是否附近的圈子
     */
    var sameCityFlag:Boolean = false

    /**
     * 圈子所关联的话题数
     */
    var topicNum:Int = 0

    /**
     * 圈子动态数
     */
    var postCount:Int = 0


    /**===========圈子列表（我的圈主+附近的圈主 圈子公用字段)==================*/
    /**圈主头像*/
    var hostUserAvator = ""
    /**
     * 圈主名字
     */
    var hostUserName = ""
    /**
     * 圈主个人简介(职位介绍)
     */
    var hostWriterDes = ""
    /**
     * 圈主队长（管理员描述）
     */
    var hostManagerDes = ""

    /**
     * 圈子标签
     */
    var hostTags: List<String> = mutableListOf()

    /**=============圈子详情字段（包含圈子基本字段，业务字段，圈主信息，话题信息）========*/
    /*
    *圈子话题列表
    */
    var circleTopicVoList: List<CircleTopicBean> = mutableListOf()
    /*
    *圈子圈主列表
    */
    var userCircleHostList: List<CircleHostBean> = mutableListOf()
    /*
     *圈子圈股信息列表
     */
    var userCircleVoList: List<UserCircleBean> = mutableListOf()



    /**
     * These are plain vals, not const. Changing a number changes both what getItemType returns and
     * the no-argument constructor's default.
     */
    companion object{
        val TYPE_FIND_MORE = 1
        val TYPE_MY_CIRCLE = 2
        val TYPE_SHOW_MORE_MY_CIRCLE = 3
    }
}
