/*
 * Adds concrete report kinds on top of the generic report contract: dataroom, delivery, usage,
 * users, user activity and delivery download protocol reports. Each kind comes as an HTML, PDF and
 * CSV triple. HTML returns a String, while PDF and CSV write to a caller-supplied OutputStream and
 * return nothing. Within each triple the filter parameters match, except where the dated delivery
 * variants add date strings.
 */
package com.dravanix.service;

import com.dravanix.model.IUser;

import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

public interface IDynamicReportService extends IDynamicGenericReportService, IService {

	/**
	 * month and year are long values; the select and timeZoneId strings are shared by all three
	 * monthly formats.
	 */
	String createDataroomMonthlyReportHTML(long month, long year, Locale locale, String select, String timeZoneId);

	void createDataroomMonthlyReportPDF(long month, long year, Locale locale, String select, String timeZoneId, OutputStream outputStream);

	void createDataroomMonthlyReportCSV(long month, long year, Locale locale, String select, String timeZoneId, OutputStream baos);

	/**
	 * cleanupPending is a boxed Boolean, so null type-checks.
	 */
	String createDataroomReportHTML(String name, Locale locale, String description, String username, Boolean cleanupPending, String timeZoneId);

	void createDataroomReportPDF(String name, Locale locale, String description, String username, Boolean cleanupPending, String timeZoneId, OutputStream outputStream);

	void createDataroomReportCSV(String name, Locale locale, String description, String username,
			Boolean cleanupPending, String timeZoneId, OutputStream baos);

	String createDeliveryMonthlyReportHTML(long month, long year, Locale locale, String select, String timeZoneId);

	void createDeliveryMonthlyReportPDF(long month, long year, Locale locale, String select, String timeZoneId, OutputStream outputStream);

	void createDeliveryMonthlyReportCSV(long month, long year, Locale locale, String select, String timeZoneId, OutputStream out);

	/**
	 * startDate and endDate are longs; this HTML variant lacks the dateFrom and dateTo strings
	 * that the PDF and CSV variants take.
	 */
	String createDeliveryReportHTML(List<String> currentUserDeliveriesUuids, long startDate, long endDate, Locale locale);

	void createDeliveryReportPDF(List<String> currentUserDeliveriesUuids, long startDate, long endDate, Locale locale, String dateFrom, String dateTo, OutputStream outputStream);

	void createDeliveryReportCSV(List<String> currentUserDeliveriesUuids, long startDate, long endDate, Locale locale, String dateFrom, String dateTo, OutputStream out);

	/**
	 * Usage report for a single IUser over a long start and end range.
	 */
	String createUsageReportHTML(IUser user, long startDate, long endDate, Locale locale);

	void createUsageReportPDF(IUser user, long startDate, long endDate, Locale locale, OutputStream outputStream);

	void createUsageReportCSV(IUser user, long startDate, long endDate, Locale locale, OutputStream out);

	/**
	 * The first parameter is named none; active is a boxed Boolean.
	 */
	String createUsersReportHTML(String none, Locale locale, Boolean active);

	void createUsersReportPDF(String none, Locale locale, Boolean active, OutputStream outputStream);

	void createUsersReportCSV(String none, Locale locale, Boolean active, OutputStream out);

	/**
	 * Takes only a locale, with no filter.
	 */
	String createUserActivityReportHTML(Locale locale);

	void createUserActivityReportPDF(Locale locale, OutputStream outputStream);

	void createUserActivityReportCSV(Locale locale, OutputStream out);

	/**
	 * Scoped by a list of delivery uuids like the delivery report, but without any dates.
	 */
	String createDeliveryDownloadProtocolReportHTML(List<String> currentUserDeliveriesUuids, Locale locale);

	void createDeliveryDownloadProtocolReportPDF(List<String> currentUserDeliveriesUuids, Locale locale, OutputStream outputStream);

	void createDeliveryDownloadProtocolReportCSV(List<String> currentUserDeliveriesUuids, Locale locale, OutputStream baos);

}
