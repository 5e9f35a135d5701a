/*
 * Builds PDF reports of device parameter groups and saves one file per device.
 * exportMultipleDevicesTask runs a JavaFX Task on a daemon thread that calls
 * createPDFFromParameterGroups for each device, saves the result and reports progress to a modal
 * dialog. The caller blocks until a success or failure handler closes that dialog, then reads the
 * flag those handlers set. createPDFFromParameterGroups draws a first-page header, then a bold
 * heading and a register table per group. Each call to drawTable returns the y end and current
 * page, which the next group continues from. addPageNumbers and addHeaderText then stamp a footer
 * and a running header onto the finished pages.
 */
package com.telratec.fuSoftware.Util;

import be.quodlibet.boxable.BaseTable;
import be.quodlibet.boxable.Cell;
import be.quodlibet.boxable.Row;

import com.telratec.fuSoftware.Main;
import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.VisibleParameterGroup;
import com.telratec.fuSoftware.ModelController.ViewController;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.Event;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.apache.commons.io.FilenameUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

public class ExportPDFUtils {
  /**
   * Eagerly created singleton; the class keeps no per-export state, so one instance serves every
   * export.
   */
  private static ExportPDFUtils ourInstance = new ExportPDFUtils();

  private ExportPDFUtils() {
  }

  public static ExportPDFUtils getInstance() {
    return ourInstance;
  }

  /**
   *
   * @param exportGroups list (for each device) with lists with all parameter groups for a device
   * @param deviceNames list with names of devices (needed for filename if more than one file is saved)
   * @return true if the export succeeded
   */
  public boolean exportMultipleDevicesTask(List<List<VisibleParameterGroup>> exportGroups,
      List<String> deviceNames,
      final PDDocumentInformation pdDocumentInformation, final File file,
      final boolean onlyDiff) {
    // Entry i of exportGroups belongs to entry i of deviceNames; this is checked only when
    // assertions are enabled.
    assert exportGroups.size() == deviceNames.size();
    // One-element array so the handler lambdas can write the result while the variable stays
    // effectively final; it is read after the dialog returns.
    final boolean [] success = {Boolean.FALSE};
    //create task so GUI is responsive when exporting
    final Task<List<File>> exportTask = new Task<List<File>>() {
      @Override
      protected List<File> call() throws Exception {
        // Progress is set to 1 before any device and to i + 2 after device i, so the last device
        // reaches max; with 3 devices max is 4 and progress steps 1, 2, 3, 4.
        final long max = exportGroups.size() + 1;
        List<File> fileList = new ArrayList<>();

        updateProgress(1, max);
        for (int i = 0; i < exportGroups.size(); i++) {
          PDDocument document = null;
          try {
            // The exception is printed and rethrown, so the task fails and the onFailed handler
            // shows the error dialog.
            document = createPDFFromParameterGroups(exportGroups.get(i), pdDocumentInformation, deviceNames.get(i), onlyDiff);
          } catch (Exception e) {
            e.printStackTrace();
            throw e; // the export fails with its real cause
          }

          File saveFile = file;
          // With several devices the device name is appended to the base name, e.g.
          // /tmp/report.pdf and device A give /tmp/report_A.pdf; a single device is saved under
          // the chosen file unchanged.
          if (exportGroups.size() > 1) {
            File fileWithSuffix = new File(FilenameUtils.getFullPath(file.getAbsolutePath()) + FilenameUtils.getBaseName(file.getAbsolutePath())
              + "_" + deviceNames.get(i) +  "." + FilenameUtils.getExtension(file.getAbsolutePath()));
            saveFile = fileWithSuffix;
          }
          // The file is listed before saving; if saving throws, the task fails and the list is
          // never returned.
          fileList.add(saveFile);
          try {
            document.save(saveFile);
          } finally {
            // Closing in finally releases the document even when save throws.
            document.close();
          }

          updateProgress(i + 2, max);
          try {
            // Pauses 50 ms after each device; an interrupt is swallowed and the loop goes on.
            Thread.sleep(50);
          } catch (InterruptedException e) {
          }
        }

        return fileList;
      }
    };

    // The dialog's progress bar is bound to the task's progress, which the worker thread updates
    // through updateProgress.
    Stage progressDialog = ViewController.getInstance().showProgressBarDialog(exportTask.progressProperty(), "exportDialog.ExportAsPDFDialog.title");
    progressDialog.setAlwaysOnTop(true);
    // Consuming close requests keeps the dialog open until a handler closes it; because
    // showAndWait below blocks until then, this method cannot return before the task has finished.
    progressDialog.setOnCloseRequest(Event::consume);  //prevent closing the progress window

    //set modality of stage
    progressDialog.initModality(Modality.APPLICATION_MODAL);

    // Runs on the JavaFX thread when call() throws; it clears the flag, queues the dialog close,
    // logs the cause and shows a localized error alert.
    exportTask.setOnFailed((WorkerStateEvent t) -> {
      success[0] = Boolean.FALSE;
      Platform.runLater(progressDialog::close);
      Main.logger.warn("PDF Export failed", exportTask.getException());
      Alert alert = new Alert(Alert.AlertType.ERROR);
      alert.initOwner(ViewController.getInstance().getPrimaryStage());
      alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("exportDialog.ExportAsPDFDialog.exportError.title"));
      alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("exportDialog.ExportAsPDFDialog.exportError.header"));
      alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("exportDialog.ExportAsPDFDialog.exportError.text"));
      alert.showAndWait();
    });

    // The flag is set before the close is queued, so the showAndWait in the caller returns with
    // true.
    exportTask.setOnSucceeded((WorkerStateEvent t) -> {
      success[0] = Boolean.TRUE;
      Platform.runLater(progressDialog::close);
      //optional if OK was clicked open saved file
      Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
      alert.initOwner(ViewController.getInstance().getPrimaryStage());
      alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("exportDialog.ExportAsPDFDialog.exportSuccess.title"));
      alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("exportDialog.ExportAsPDFDialog.exportSuccess.header"));
      alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("exportDialog.ExportAsPDFDialog.exportSuccess.text"));
      Optional<ButtonType> result = alert.showAndWait();

      // On OK each saved file is opened with the desktop's default application; a file that fails
      // is logged and reported, and the loop continues with the rest.
      if (result.get() == ButtonType.OK) {
        for (File savedFile : exportTask.getValue()) {
          try {
            Desktop.getDesktop().open(savedFile);
          } catch (IOException ex) {
            Main.logger.error("Could not open file" + savedFile.getAbsolutePath());
            ViewController.getInstance().showExceptionDialog("Could not open file", "Could not open file!", "File: " + savedFile.getAbsolutePath() + "could not be opened!", ex);
          }
        }
      }
    });


    Thread exportTaskThread = new Thread(exportTask);
    // A daemon thread does not keep the JVM alive if the application exits during an export.
    exportTaskThread.setDaemon(true);
    exportTaskThread.start();
    // Blocks in a nested event loop until one of the handlers closes the dialog.
    progressDialog.showAndWait();
    return success[0];
  }

  /**
   * Returns an open document that the caller must save and close; pdDocumentInformation must carry
   * a creation date, which the header formats.
   */
  public PDDocument createPDFFromParameterGroups(List<VisibleParameterGroup> parameterGroups,
                                                 PDDocumentInformation pdDocumentInformation, String deviceName, boolean onlyDiff) throws IOException {
    Objects.requireNonNull(parameterGroups);
    Objects.requireNonNull(pdDocumentInformation);
    PDDocument document = new PDDocument();

    // create new page
    PDPage firstPage = new PDPage();
    document.addPage(firstPage);

    document.setDocumentInformation(pdDocumentInformation);

    System.out.println("Working Directory = " +
            System.getProperty("user.dir"));

    File imageFile = new File("images/logo_telratec.png");
    if( !imageFile.exists() ){
      imageFile = new File("images/logo_telratec.png");
      if( !imageFile.exists() ){
        imageFile = new File(imageFile.getPath());
      }
    }
    assert imageFile.exists();

    // Loads the logo from a path relative to the working directory.
    PDImageXObject pdImage = PDImageXObject.createFromFileByContent(imageFile, document);


    PDPageContentStream mainHeaderContentStream = new PDPageContentStream(document, firstPage, PDPageContentStream.AppendMode.APPEND, true);
    float imageWidth = 200f;
    float imageHeight = 39f;
    String title = pdDocumentInformation.getTitle();
    String author = pdDocumentInformation.getAuthor();
    String creationDate = new SimpleDateFormat("dd-MM-yyyy").format(pdDocumentInformation.getCreationDate().getTime());
    // Places the 200 x 39 logo 50 points from the right edge and 40 from the top; on the default
    // Letter page (612 x 792) that is x = 362, y = 713.
    mainHeaderContentStream.drawImage(pdImage, firstPage.getMediaBox().getUpperRightX() - imageWidth - 50, firstPage.getMediaBox().getUpperRightY() - imageHeight - 40, imageWidth, imageHeight);
    mainHeaderContentStream.beginText();

    mainHeaderContentStream.setFont(PDType1Font.HELVETICA, 12);
    mainHeaderContentStream.setLeading(14.5);

    // Header text starts at x = 50 and 45 points below the top (y = 747 on Letter); each newLine
    // moves down 14.5 points for title, author, device name and date.
    mainHeaderContentStream.newLineAtOffset(firstPage.getMediaBox().getLowerLeftX() + 50, firstPage.getMediaBox().getLowerLeftY() + firstPage.getMediaBox().getHeight() - 45);
    mainHeaderContentStream.showText(title);
    mainHeaderContentStream.newLine();
    mainHeaderContentStream.showText(author);
    mainHeaderContentStream.newLine();
    mainHeaderContentStream.showText(deviceName);
    mainHeaderContentStream.newLine();
    mainHeaderContentStream.showText(I18nUtils.getInstance().getNames().getReferenceString("exportDialog.ExportAsPDFDialog.creationDate") + ": " + creationDate);
    if(onlyDiff) {
      // The larger leading makes the two newLines leave 44 points before the italic note shown
      // only for difference exports.
      mainHeaderContentStream.setLeading(22.0);
      mainHeaderContentStream.setFont(PDType1Font.HELVETICA_OBLIQUE, 11);
      mainHeaderContentStream.newLine();
      mainHeaderContentStream.newLine();
      mainHeaderContentStream.showText(I18nUtils.getInstance().getNames().getReferenceString("exportDialog.ExportAsPDFDialog.onlyDiffInDoc"));
    }
    mainHeaderContentStream.endText();

    mainHeaderContentStream.close();

    // bottomMargin keeps tables clear of the page-number footer, and yStartNewPage is where tables
    // continue on new pages.
    float margin = 50;
    float bottomMargin = 80;
    float yStartNewPage = firstPage.getMediaBox().getHeight() - margin;
    float tableWidth = firstPage.getMediaBox().getWidth() - (2 * margin);
    // The first table area starts 140 points below the top (y = 652 on Letter), beneath the
    // first-page header.
    float yStart = firstPage.getMediaBox().getUpperRightY() - 140;

    // Carries the y end and current page from one group to the next, starting at yStart on the
    // first page.
    NextTableInfo nextTableInfo = new NextTableInfo(yStart, firstPage);
    for (VisibleParameterGroup parameterGroup : parameterGroups) {
      //get registers to export
      List<DeviceRegister> changedRegisters;
      // In difference mode a register is kept only if its value differs from its default, its
      // description does not match the localized f025 description case-insensitively, and its
      // default is not -1; value 5 with default 3 is kept, a default of -1 never is.
      if(onlyDiff){
        changedRegisters = new ArrayList<>(parameterGroup.getDeviceRegisters().size());
        for (DeviceRegister deviceRegister : parameterGroup.getDeviceRegisters()) {
          //add only changed registers (except register f025 and registers with default -1) to list
          if(deviceRegister.valueProperty().getValue().intValue() != deviceRegister.getDefaultValue().intValue()
                  && !deviceRegister.getDescription().toLowerCase().equals(I18nUtils.getInstance().getLangRegisterInfo().getReferenceString("f025.description").toLowerCase())
                  && deviceRegister.getDefaultValue().intValue() != -1){
            changedRegisters.add(deviceRegister);
          }
        }
      }else {
        //add all registers to list
        changedRegisters= parameterGroup.getDeviceRegisters();
      }
      // Groups with no registers to show get neither heading nor table.
      if(changedRegisters.isEmpty()){ continue; } //no changed parameters in this group

      /*
      Create heading name for this group
       */
      try (PDPageContentStream contentStream = new PDPageContentStream(document, nextTableInfo.getCurrentPage(), PDPageContentStream.AppendMode.APPEND, true)) {
        contentStream.beginText();
        // The heading is drawn 40 points below the previous table end, and the table starts 65
        // points below it, leaving room for the heading.
        contentStream.newLineAtOffset(margin, nextTableInfo.getyEnd() - 40);
        contentStream.setFont(PDType1Font.HELVETICA_BOLD, 14);
        contentStream.showText(parameterGroup.getHeadingName());
        contentStream.endText();
      }

      //table with registers
      System.out.println("DEBUG");
      // The returned info replaces the old one, so the next group begins where this table ended,
      // even if the table ran onto later pages.
      nextTableInfo = drawTable(changedRegisters, nextTableInfo.getyEnd() - 65, yStartNewPage, bottomMargin, tableWidth, margin, document, nextTableInfo.getCurrentPage());
    }

    //add page numbers to footer
    addPageNumbers(document, PDType1Font.HELVETICA, 10, 20, true);
    //add text to header of document
    DateTimeFormatter dtf = DateTimeFormatter.ISO_LOCAL_DATE;
    //create author
    author = "";
    // Falls back to an empty author, so the header width calculation receives text rather than
    // null.
    if(pdDocumentInformation.getAuthor() != null && !pdDocumentInformation.getAuthor().isEmpty()){
      author = pdDocumentInformation.getAuthor();
    }
    //create title
    if(pdDocumentInformation.getTitle() != null && !pdDocumentInformation.getTitle().isEmpty()){
      // Running header title is "title - device", or only the device name when no title is set.
      title = pdDocumentInformation.getTitle() + " - " + deviceName;
    } else {
      title = deviceName;
    }

    // Writes author left, today's date in ISO form right and title centered on every page except
    // the first, which already has its own header.
    addHeaderText(author, dtf.format(LocalDate.now()), title,
            document, PDType1Font.HELVETICA, 10, 20, 50, 50, false, true);

    return document;

  }

  /**
   * Draws a table with one row for each register, starting at yStart on the given page.
   * @return the y position of the table end and the page the table ends on
   * @throws IOException
   */
  private NextTableInfo drawTable(List<DeviceRegister> registers, float yStart, float yStartNewPage, float bottomMargin, float tableWidth, float margin, PDDocument document, PDPage page) throws IOException {
    // The table starts at yStart on the given page and breaks to new pages at bottomMargin,
    // continuing at yStartNewPage.
    BaseTable table = new BaseTable(yStart, yStartNewPage, bottomMargin, tableWidth, margin, document, page, false, true);
    // Keeps yStart as the result if drawing never completes.
    float yEnd = yStart;
   try {

    	// Column widths are percentages of the table width and add up to 100.
    	float registerWidth = 10;
    	float descriptionWidth = 45;
    	float deviceValueWidth = 10;
    	float rangeWidth = 15;
    	float unitWidth = 10;
    	float defaultValueWidth = 10;
    	float headerHeight = 15;
    	float rowHeight = 12;
      // Create Header row
      Row<PDPage> headerRow = table.createRow(headerHeight);
      headerRow.createCell(registerWidth, I18nUtils.getInstance().getNames().getReferenceString("rightPanel.parameterGroup.table.register"));
      headerRow.createCell(descriptionWidth, I18nUtils.getInstance().getNames().getReferenceString("rightPanel.parameterGroup.table.description"));
      headerRow.createCell(deviceValueWidth, I18nUtils.getInstance().getNames().getReferenceString("rightPanel.parameterGroup.table.deviceValue"));
      //create range Value
      headerRow.createCell(rangeWidth, I18nUtils.getInstance().getNames().getReferenceString("rightPanel.parameterGroup.table.range"));
      headerRow.createCell(unitWidth, I18nUtils.getInstance().getNames().getReferenceString("rightPanel.parameterGroup.table.unit"));
      headerRow.createCell(defaultValueWidth, I18nUtils.getInstance().getNames().getReferenceString("rightPanel.parameterGroup.table.defaultValue"));

      List<Cell<PDPage>> cellList = headerRow.getCells();
      for (Cell<PDPage> cell : cellList) {
        cell.setFont(PDType1Font.HELVETICA_BOLD);
      }
      // Registering the row as the header row, not only creating it, marks it as the table's
      // heading.
      table.addHeaderRow(headerRow);

      // Create a row for each register
      for (int i = 0; i < registers.size(); i++) {
        Row<PDPage> row = table.createRow(rowHeight);
        // Line breaks and U+FFFD are removed so each name is plain single-line text for the
        // Helvetica font.
        row.createCell(registerWidth, registers.get(i).nameProperty().get().replaceAll("\n","").replaceAll("\r", "").replaceAll("\uFFFD", ""));
        row.createCell(descriptionWidth, registers.get(i).getDescription().replaceAll("\n","").replaceAll("\r", "").replaceAll("\uFFFD", ""));
        //if dummy value -1 is saved no value is exported
        row.createCell(deviceValueWidth, registers.get(i).valueProperty().getValue().doubleValue() == -1 ? "" :
                new DecimalFormat("#####.#####").format(registers.get(i).valueProperty().getValue().doubleValue() / registers.get(i).representationProperty().get()));
        //create range Value
        if(registers.get(i).minValueProperty() != null && registers.get(i).maxValueProperty() != null) {
          // Bounds are divided by the representation factor like the value; raw 0 and 1000 with
          // factor 10 give "0 - 100", with up to five decimals and no trailing zeros.
          row.createCell(rangeWidth, new DecimalFormat("#####.#####").format(registers.get(i).minValueProperty().getValue().doubleValue() / registers.get(i).representationProperty().get()) +
                  " - " + new DecimalFormat("#####.#####").format(registers.get(i).maxValueProperty().getValue().doubleValue() / registers.get(i).representationProperty().get()));
        } else {
          row.createCell("");
        }

        // The Ohm sign is replaced by the word Ohm, besides stripping line breaks and U+FFFD.
        row.createCell(unitWidth, registers.get(i).getUnit().replaceAll("\n","").replaceAll("\r", "").replaceAll("\uFFFD", "").replaceAll("\u2126", "Ohm"));
        //if dummy value -1 is saved no value is exported
        row.createCell(defaultValueWidth, registers.get(i).getDefaultValue().intValue()== -1 ? "" : new DecimalFormat("#####.#####").format(registers.get(i).getDefaultValue().doubleValue() / registers.get(i).representationProperty().get()));

        List<Cell<PDPage>> cellListRow = row.getCells();
        for (Cell<PDPage> cell : cellListRow) {
          cell.setFont(PDType1Font.HELVETICA);
        }
      }
      // draw() lays out all rows, adding pages as needed, and returns the y position where the
      // table ends.
      yEnd = table.draw();
    } catch (Exception e) {
      e.printStackTrace();
      // Rethrowing lets the export fail instead of continuing without the table.
      throw e; // a missing table fails the export
    }
    // The table's current page is the page it finished on, which may be later than the page it
    // started on.
    return new NextTableInfo(yEnd, table.getCurrentPage());
  }

  /**
   * Adds a centered "n / total" footer on each page, with an optional rule above it.
   */
  private void addPageNumbers(PDDocument document, PDFont font, float fontSize, float bottomMargin, boolean addHline) throws IOException {
    for(int i = 0; i < document.getNumberOfPages(); i++){
      PDPage curPage = document.getPage(i);
      // Built for each page with the final page count; for page 2 of 5 it is "2 / 5".
      String pageString = i+1 +" / " + document.getNumberOfPages();
      // Font metrics are in thousandths of the font size, so both are divided by 1000 and scaled
      // by fontSize.
      float pageStringWidth = font.getStringWidth(pageString) / 1000 * fontSize;
      float pageStringHeight = font.getFontDescriptor().getFontBoundingBox().getHeight() / 1000 * fontSize;

      PDPageContentStream contentStream = new PDPageContentStream(document, curPage, PDPageContentStream.AppendMode.APPEND, true);
      contentStream.beginText();
      contentStream.setFont(font, fontSize);
      contentStream.newLineAtOffset((curPage.getMediaBox().getWidth() - pageStringWidth) / 2, curPage.getMediaBox().getLowerLeftY() + bottomMargin);
      contentStream.showText(pageString);
      contentStream.endText();
      if(addHline) {
        // The rule runs from 50 points inside the left edge to 50 inside the right, 5 points above
        // the top of the number's font box.
        contentStream.moveTo(curPage.getMediaBox().getLowerLeftX() + 50, curPage.getMediaBox().getLowerLeftY() + bottomMargin + pageStringHeight + 5);
        contentStream.lineTo(curPage.getMediaBox().getUpperRightX() - 50, curPage.getMediaBox().getLowerLeftY() + bottomMargin + pageStringHeight + 5);
        contentStream.stroke();
      }
      contentStream.close();
    }
  }

  private void addHeaderText(String msgLeft, String msgRight, String msgCenter, PDDocument document, PDFont font, float fontSize, float topMargin,
                             float leftMargin, float rightMargin, boolean at1stPage, boolean addHline) throws IOException {
    // All three texts share one height from the font bounding box; their widths are used to center
    // or right-align them.
    float msgHeight = font.getFontDescriptor().getFontBoundingBox().getHeight() / 1000 * fontSize;
    float msgLeftWidth = font.getStringWidth(msgLeft) / 1000 * fontSize;
    float msgCenterWidth = font.getStringWidth(msgCenter) / 1000 * fontSize;
    float msgRightWidth = font.getStringWidth(msgRight) / 1000 * fontSize;

    int i = 0;
    // With at1stPage false, page index 0 is skipped.
    if(!at1stPage){ i = 1; } //start writing on second page, first page already handled
    for(; i < document.getNumberOfPages(); i++){
      PDPage curPage = document.getPage(i);

      PDPageContentStream contentStream = new PDPageContentStream(document, curPage, PDPageContentStream.AppendMode.APPEND, true);
      //add left msg
      contentStream.beginText();
      contentStream.setFont(font, fontSize);
      // Left text starts at leftMargin, with its baseline topMargin plus one text height below the
      // top edge.
      contentStream.newLineAtOffset(curPage.getMediaBox().getLowerLeftX() + leftMargin, curPage.getMediaBox().getUpperRightY() - topMargin - msgHeight);
      contentStream.showText(msgLeft);
      contentStream.endText();
      //add center msg
      contentStream.beginText();
      contentStream.setFont(font, fontSize);
      // Centered by subtracting the text width from the page width and halving the rest.
      contentStream.newLineAtOffset((curPage.getMediaBox().getWidth() - msgCenterWidth) / 2, curPage.getMediaBox().getUpperRightY() - topMargin - msgHeight);
      contentStream.showText(msgCenter);
      contentStream.endText();
      //add right msg
      contentStream.beginText();
      contentStream.setFont(font, fontSize);
      // Right-aligned so the text ends rightMargin points from the right edge.
      contentStream.newLineAtOffset(curPage.getMediaBox().getUpperRightX() - rightMargin - msgRightWidth, curPage.getMediaBox().getUpperRightY() - topMargin - msgHeight);
      contentStream.showText(msgRight);
      contentStream.endText();

      if(addHline) {
        // The rule sits 5 points below the header baseline and spans from leftMargin to
        // rightMargin.
        contentStream.moveTo(curPage.getMediaBox().getLowerLeftX() + leftMargin, curPage.getMediaBox().getUpperRightY() - topMargin - msgHeight - 5);
        contentStream.lineTo(curPage.getMediaBox().getUpperRightX() - rightMargin, curPage.getMediaBox().getUpperRightY() - topMargin - msgHeight - 5);
        contentStream.stroke();
      }
      contentStream.close();
    }
  }
}
