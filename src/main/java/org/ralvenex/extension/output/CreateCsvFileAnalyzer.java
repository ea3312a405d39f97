package org.ralvenex.extension.output;

import java.io.File;

import javax.inject.Named;

import org.ralvenex.api.Categorized;
import org.ralvenex.api.Configured;
import org.ralvenex.api.Description;
import org.ralvenex.beans.writers.WriteDataResult;
import org.ralvenex.components.categories.WriteSuperCategory;
import org.ralvenex.connection.CsvDatastore;

/**
 * @Description CSV文件输出
 * Writes the rows it receives to a new CSV file, replacing any file of that name.
 */
@Named("Create CSV file")
@Description("CSV file output")
@Categorized(superCategory = WriteSuperCategory.class)
public class CreateCsvFileAnalyzer extends AbstractFileWriterAnalyzer {

    @Configured
    File file;

    @Override
    public WriteDataResult getResult() {
        file.delete();
        return write(new CsvDatastore(file.getName(), file.getPath()), file.getName());
    }
}
