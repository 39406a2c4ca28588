package com.peldevio.safetymanagement.model;

import java.util.List;

/**
 * Reply of the company-key lookup; it comes without the usual envelope.
 */
public class ServerConfigResult {

    private List<ServerConfig> dataList;

    public List<ServerConfig> getDataList() {
        return dataList;
    }
}
