package com.pb.spectrum.platform.server.common.deploy.car.stage;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * The metadata of a deployed stage type: its name and the interface it implements.
 */
@NodeEntity
public class StageMetadata {

    @Id
    private String name;

    private String stageInterface;

    public StageMetadata(String name, String stageInterface) {
        this.name = name;
        this.stageInterface = stageInterface;
    }

    public String getStageInterface() {
        return stageInterface;
    }
}
