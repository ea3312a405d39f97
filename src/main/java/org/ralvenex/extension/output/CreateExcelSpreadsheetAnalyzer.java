package org.ralvenex.extension.output;

import java.io.File;

import javax.inject.Named;

import org.ralvenex.api.Categorized;
import org.ralvenex.api.Configured;
import org.ralvenex.api.Description;
import org.ralvenex.beans.writers.WriteDataResult;
import org.ralvenex.components.categories.WriteSuperCategory;
import org.ralvenex.connection.ExcelDatastore;

/**
 * @Description Excel文件输出
 * Writes the rows it receives to a sheet of a new Excel workbook, replacing any file of that name.
 */
@Named("Create Excel spreadsheet")
@Description("Excel spreadsheet output")
@Categorized(superCategory = WriteSuperCategory.class)
public class CreateExcelSpreadsheetAnalyzer extends AbstractFileWriterAnalyzer {

    @Configured
    File file;

    @Configured
    String sheetName = "Sheet1";

    @Override
    public WriteDataResult getResult() {
        file.delete();
        return write(new ExcelDatastore(file.getName(), file.getPath()), sheetName);
    }
}
