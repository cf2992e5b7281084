/*
 * Declares a file builder that is configured through setters for a crypto factory, a
 * segment-deletion flag and a file-exists strategy. It exposes resolvers for deliverable and
 * segment resources, builds from a delivery build plan and a password, and has a separate call
 * that disposes a deliverable's segments.
 */
package com.dravanix.io;

import com.dravanix.crypto.ICryptoFactory;
import com.dravanix.file.strategy.IFileExistsStrategy;
import com.dravanix.model.IDeliverableBuildPlan;
import com.dravanix.model.IDeliveryBuildPlan;
import com.dravanix.resolver.buildplan.DeliverableBuildPlanResourceResolver;
import com.dravanix.resolver.buildplan.SegmentBuildPlanFileResourceResolver;

import java.io.IOException;

public interface IFileBuilder {

    void setCryptoFactory(ICryptoFactory cryptoFactory);

    void setDeleteSegmentFiles(boolean deleteSegmentReference);

    DeliverableBuildPlanResourceResolver getDeliverableFileResolver();

    SegmentBuildPlanFileResourceResolver getSegmentFileResolver();

    void disposeSegments(IDeliveryBuildPlan plan, IDeliverableBuildPlan deliverablePlan)
            throws IOException;

    void build(IDeliveryBuildPlan plan, String password)
            throws IOException;

    void setFileExistsStrategy(IFileExistsStrategy fileExistsStrategy);

}
