/*
 * ARouter paths for the home and camera services; each *_SERVICE_SERVICE constant is its root plus
 * "/service", folded at compile time.
 */
package com.orange.note.common;

/**
 * ARouter Service路径定义文件
 */
public final class ServicePaths {

    public interface HomeServicePaths {
        // Home 服务
        String HOME_SERVICE = "/home_service";
        String HOME_SERVICE_SERVICE = HOME_SERVICE + "/service";
    }

    public interface CameraServicePaths {
        // Camera 服务
        String CAMERA_SERVICE = "/camera_service";
        String CAMERA_SERVICE_SERVICE = CAMERA_SERVICE + "/service";
    }
}
