package com.pb.spectrum.platform.server.config.api.stage;

import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;

/**
 * Looks up the metadata of a stage type by name; handed in by the library's caller.
 */
public interface StageDescriptorProvider {

    StageMetadata getStage(String stageName);
}
