// Stands in for Fast Android Networking (com.androidnetworking.AndroidNetworking): a small working
// replacement that covers only the file download the app uses (see common/ANRequest).
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }
}
