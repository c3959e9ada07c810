package com.ixtanex.kangarooread.scan_qrcode.camera.open;

/**
 * Represents which camera to use.
 *  摄像头硬件枚举
 */
public enum CameraFacing {

  /**
   * @see Camera.CameraInfo#CAMERA_FACING_BACK  后置摄像头
   */
  BACK,

  /**
   * @see Camera.CameraInfo#CAMERA_FACING_FRONT   前置摄像头
   */
  FRONT

}
