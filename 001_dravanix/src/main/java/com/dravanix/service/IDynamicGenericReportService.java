/*
 * Drives report output through an IAbstractReportManager. HTML comes back as a String, and CSV is
 * written to an OutputStream and returned as an ICachedReportObject. Row and page counts are also
 * offered.
 */
package com.dravanix.service;

import java.io.OutputStream;
import java.util.Locale;

public interface IDynamicGenericReportService {

	/**
	 * row_first and row_rows pick the slice of rows; ascending sets the sort direction.
	 */
	String createReportHTML(IAbstractReportManager reportManager, Locale locale, int linesPerPage, IReportColumnMetadata columnsMetaData, boolean ascending, long row_first, long row_rows);

	ICachedReportObject createReportCSV(IAbstractReportManager reportManager, Locale locale, OutputStream out, IReportColumnMetadata columnsMetaData, boolean ascending, long row_first, long row_rows);

	int getReportRowCount(IAbstractReportManager reportManager);

	/**
	 * The parameter order is row_rows then row_first, the reverse of the create methods above.
	 */
	int getReportTotalPageCount(IAbstractReportManager reportManager, long row_rows, long row_first);
}
