/*
 * Declares a service that builds delivery reports and share report info for a time window given as
 * start and end long values.
 */
package com.dravanix.service;

import com.dravanix.info.IShareReportInfo;
import com.dravanix.model.IDeliveryReport;

public interface IQuickReportService extends IService {

    /**
     * The int delivery state narrows the report; the other report builders take only the time
     * window.
     */
    IDeliveryReport createDeliveryReportNoAudit(long startDate, long endDate, int deliveryState);

    IDeliveryReport createOverallDeliveryReportNoAudit(long startDate, long endDate);

    IDeliveryReport createSubmitDeliveryReportNoAudit(long startDate, long endDate);

    IShareReportInfo createShareReportInfo(long startDate, long endDate);

}
