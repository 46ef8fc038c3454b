/*
 * Builds a form with one row per table column so a single database record can be viewed, inserted,
 * edited or deleted, taking mode, table, where clause and column list from the launching intent.
 * onCreate reads those extras and calls buildFields, which tags each edit text, each blob label
 * and each thumbnail with its ColumnDef; later lookups find views by that tag. Clicking a blob
 * field opens an options list that leads to an in-app file chooser, the camera, a media picker or
 * an external viewer. Chosen bytes are kept in the column's check value and shown as a thumbnail.
 * saveRow reads the edit texts, which are kept in column-list order, and runs a parameterized
 * INSERT or UPDATE, or a DELETE.
 */
package midavia.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.dialog.Dialogs;
import app.dialog.ListDialog;
import app.schema.ColumnDef;
import app.sql2.SqlTypes;
import midavia.sdautil.AppConfig;
import midavia.sdautil.DbAdminHelper;
import midavia.sdautil.DbConstants;
import midavia.sdautil.DebugLog;
import midavia.sdautil.FileUtils;
import midavia.sdautil.LocaleUtils;
import midavia.sdautil.Messages;
import midavia.sdautil.StringUtil;
import midavia.sdautil.SdaUtil;

public class EditRowActivity extends BaseActivity {
/**
 * Background for even-numbered rows in pickRowColor; odd rows get alternateRowColor.
 */
private final int unsetColor = -1;
private final int alternateRowColor = -3276801;
/**
 * Share of the screen width that labelColumnWidthPx starts from before clamping.
 */
private final float labelWidthFraction = 0.27F;
private final short basePadding = 5;
private final short baseVerticalPadding = 5;
private final short defaultRowStyle = 0;
private final short defaultRowIndex = 0;
/**
 * Request code shared by the image picker and the camera, so onActivityResult handles both results
 * the same way; audio and video take the next two codes.
 */
private final int requestImage = 1501;
private final int requestAudio = requestImage + 1;
private final int requestVideo = requestAudio + 1;
private LinearLayout mainLayout;
 /**
  * Comes from the launch extras, appears in the title, and prefixes the message toasted after a
  * save or delete.
  */
 private String recordKeyHeader = null;
 /**
  * Appended verbatim after " where " in the UPDATE and DELETE statements, so it must select
  * exactly the record being edited.
  */
 private String whereComment = null;
 /**
  * Column list fetched from the session in onCreate; its order fixes the order of the form rows,
  * of inputFields and of the SQL placeholders.
  */
 private ArrayList<ColumnDef> keyColumns = null;
 private LinearLayout.LayoutParams rowLayoutParams = null;
 /**
  * Parallel to keyColumns: index i holds the edit text built for column i, which saveRow relies on
  * when it pairs text with column.
  */
 private EditText[] inputFields = null;
 /**
  * Value list of the file chooser currently shown, parallel to the label list stored in items.
  */
 protected List<Object> listItems = null;
/**
 * Listeners are created on first use and then shared by every field that needs them.
 */
private View.OnLongClickListener longClickListener = null;
private View.OnClickListener helpClickListener = null;
private View.OnClickListener fieldClickListener = null;
private DialogInterface.OnClickListener dialogListener = null;
/**
 * Output location handed to the camera; the camera result may arrive without data, so this uri is
 * kept and survives recreation through onSaveInstanceState.
 */
private Uri photoUri = null;
/**
 * Clears the inherited anchor and input-field references, so no view is assumed until a field is
 * clicked or a chooser is opened.
 */
public EditRowActivity() {
  anchorView = null;
  inputField = null;
  }
private String getAudioLabel() {
  return Messages.getMessageOrKey("Select Audio");
}
private String getImageLabel() {
  return Messages.getMessageOrKey("Select Image");
}
private String getVideoLabel() {
  return Messages.getMessageOrKey("Select Video");
}
private String getTakePhotoLabel() {
  return Messages.getMessageOrKey("Take Photo");
}
private String getUpdateLabel() {
  return Messages.getMessageOrKey("Update Data");
}
/**
 * Returns true so a handler can use it directly as its result.
 */
private boolean showDateTimeHelp() {
  Dialogs.showDefaultInput(this, Messages.getMessage("Format") + ": " + SdaUtil.defaultDateTimePattern() + SdaUtil.newlines(2) + Messages.getMessage("Long.click.on.editbox.for.current.datetime"));
  return true;
  }
/**
 * Reads the image bounds first, derives a sample size from them with calcSampleSize, then decodes
 * at that reduced scale. Missing options or a non-positive width or height yield null, and any
 * exception is shown as a message and also yields null.
 */
private Bitmap decodeStreamBitmap(InputStream inputStream) {
  Bitmap bitmap = null;
  int scl = 0;
  BitmapFactory.Options options = null;
    try {
      options = DbAdminHelper.boundsOptions(inputStream);
      if (options == null) {
        return null;
        }
      int widthRaw = options.outWidth;
      int heightRaw = options.outHeight;
      if (widthRaw <= 0 || heightRaw <= 0) {
        return null;
      }
      scl = DbAdminHelper.calcSampleSize(this, widthRaw, heightRaw);
      bitmap = DbAdminHelper.decodeBitmap(inputStream, DbAdminHelper.sampleOptions(scl));
      } catch (Exception bfERROR2) {
        Dialogs.showDefaultMessage(this, SdaUtil.describeError(bfERROR2));
        return null;
    }
  return bitmap;
  }
/**
 * Same bounds, sample-size and decode sequence as decodeStreamBitmap, applied to an in-memory byte
 * array.
 */
private Bitmap decodeBytesBitmap(byte[] buf) {
  Bitmap bitmap = null;
  int scl = 0;
  BitmapFactory.Options options = null;
    try {
      options = DbAdminHelper.boundsOptions(buf);
      if (options == null) {
        return null;
        }
      int widthRaw = options.outWidth;
      int heightRaw = options.outHeight;
      if (widthRaw <= 0 || heightRaw <= 0) {
        return null;
      }
      scl = DbAdminHelper.calcSampleSize(this, widthRaw, heightRaw);
      bitmap = DbAdminHelper.decodeBitmap(buf, DbAdminHelper.sampleOptions(scl));
      } catch (Exception bfERROR2) {
        Dialogs.showDefaultMessage(this, SdaUtil.describeError(bfERROR2));
        return null;
    }
  return bitmap;
  }
/**
 * Walks every row of the form and returns the first edit text whose tag is this very ColumnDef
 * instance (reference comparison). Returns null when the layout is null or nothing matches.
 */
private EditText findEditTextFor(LinearLayout mainLayout, ColumnDef column) {
  int cntRow = mainLayout == null ? 0 : mainLayout.getChildCount();
  for (int i = 0; i < cntRow; ++i) {
    // Every direct child of the form is a row built by createRowLayout, which is why this cast
    // holds.
    LinearLayout row = (LinearLayout)mainLayout.getChildAt(i);
      int cntItem = row.getChildCount();
      for (int j = 0; j < cntItem; ++j) {
        View item = row.getChildAt(j);
          if (item instanceof EditText) {
            EditText edtRaw = (EditText)item;
            ColumnDef column1 = getMetadataOf(item);
            if (column1 == null || column1 != column) {
              continue;
            }
            return edtRaw;
        }
      }
  }
  return null;
  }
/**
 * Builds the option labels for a blob field in a fixed order: "Open Data" first when the column
 * already holds a value, then media choices, then "Update Data", which is always added last so the
 * list is never empty. An existing thumbnail adds the photo and image choices; otherwise keywords
 * in the lowercased field label decide, so a label "Song audio[..]" adds "Select Audio". With no
 * value and no keyword, the single "Update Data" entry lets onFieldClicked act without a dialog.
 */
private ArrayList<Object> buildChoices(ColumnDef column) {
  ArrayList<Object> vecChoices = new ArrayList<Object>();
  if (column.getCheckValue() != null) {
    vecChoices.add(getOpenDataLabel());
    }
  TextView capRaw = null;
  String capStr = null;
  boolean imgDatatype = false;
  ImageView imgView = findImageViewFor(mainLayout, column);
  if (imgView == null) {
      // Only blob labels carry a ColumnDef tag, so this finds a label only for blob fields; for
      // any other column it gives null and no keyword choice is added.
      capRaw = this.findLabelFor(mainLayout, column);
      capStr = LocaleUtils.toLowerCaseEnglish(capRaw == null ? null : SdaUtil.toText(capRaw.getText()));
      if (capStr != null) {
        if (capStr.indexOf("photo") >= 0
          || capStr.indexOf("image") >= 0
          || capStr.indexOf("picture") >= 0) {
          imgDatatype = true;
        }
        else if (capStr.indexOf("music") >= 0
          || capStr.indexOf("audio") >= 0) {
          vecChoices.add(getAudioLabel());
        }
        else if (capStr.indexOf("video") >= 0) {
          vecChoices.add(this.getVideoLabel());
          }
        }
      }
    else {
      imgDatatype = true;
      }
  if (imgDatatype) {
    vecChoices.add(getTakePhotoLabel());
    vecChoices.add(getImageLabel());
    }
  vecChoices.add(getUpdateLabel());
  return vecChoices;
  }
/**
 * Returns null for a null value or for anything other than a byte array or a stream. Returns an
 * empty map when fewer than 20 bytes are available. Otherwise it returns a map in which
 * dataFileExt and dataMimeType are both null when no signature matched. A stream is read for at
 * most 80 bytes and then closed, so it cannot be read again afterwards.
 */
private HashMap detectFileType(Object dataValue) throws Exception {
  if (dataValue == null) {
    return null;
  }
  byte[] buf = null;
  int tempRead = 0;
  HashMap mapRaw = new HashMap();
  if (dataValue instanceof byte[]) {
    buf = (byte[])dataValue;
    tempRead = buf.length;
    }
  else if (dataValue instanceof InputStream) {
    // 80 bytes covers the furthest offset examined below, byte 60.
    buf = new byte[80];
    InputStream inS = (InputStream)dataValue;
      try {
        tempRead = inS.read(buf);
        }
      finally {
        inS.close();
        }
    }
  else {
    return null;
    }
  if (AppConfig.isDev) {
    DebugLog.debug(this, "fixDataType.tempRead:" + tempRead);
    }
  // The control-byte scan reads bytes 0 to 19 and most signatures reach byte 11 without their own
  // length checks, so shorter samples stop here with an empty map.
  if (tempRead < 20) {
    return mapRaw;
    }
  // Any byte below 32 other than CR, LF or TAB among the first 20 marks the data as binary. Java
  // bytes are signed, so byte values of 128 and above are negative and count as well.
  boolean containsMeta = false;
  for (int i = 0; i < 20; ++i) {
    if (buf[i] < 32 && buf[i] != 13 && buf[i] != 10 && buf[i] != 9) {
        containsMeta = true;
        break;
    }
  }
  String dataFileExt = null;
  String dataMimeType = null;
  // Checked before the text test because this header is printable and would otherwise be classed
  // as text.
  if (buf[0] == 37 && buf[1] == 80 && buf[2] == 68 && buf[3] == 70 && buf[4] == 45) { // "%PDF-"
    dataFileExt = "pdf";
    dataMimeType = "application/pdf";
    }
  else if (!containsMeta) {
    // Printable data counts as HTML when bytes 0, 1 and 5 fit a tag pattern, and as plain text
    // otherwise.
    if ((buf[0] == 60 && buf[5] == 62)
      && (buf[1] == 104 || buf[1] == 72)) { // hH
      dataFileExt = "htm";
      dataMimeType = "text/html";
      }
    else {
      dataFileExt = "txt";
      dataMimeType = "text/plain";
      }
    }
  else if (buf[0] == 80 && buf[1] == 75) { // PK:
      dataFileExt = "bin";
      dataMimeType = "application/*";
      }
  else if (buf[0] == -48 && buf[1] == -49 && buf[2] == 17) {
      if (tempRead > 60 && buf[60] == -2) {
        dataFileExt = "xls";
        dataMimeType = "application/vnd.ms-excel";
        }
      else {
         dataFileExt = "doc";
         dataMimeType = "application/msword";
         }
    }
  else if (buf[1] == 80 && buf[2] == 78 && buf[3] == 71) { // PNG:
      dataFileExt = "png";
      dataMimeType = "image/*";
      }
  else if (buf[6] == 74 && buf[7] == 70 && buf[8] == 73
    && buf[9] == 70) { // JFIF
    dataFileExt = "jpg";
    dataMimeType = "image/*";
      }
  else if (buf[0] == 66 && buf[1] == 77) { // BM
    dataFileExt = "bmp";
    dataMimeType = "image/*";
      }
  else if (buf[0] == 71 && buf[1] == 73 && buf[2] == 70) { // GIF
    dataFileExt = "gif";
    dataMimeType = "image/*";
      }
  else if ((buf[0] == -1 && buf[1] == -5 && buf[2] == -112)
    || (buf[0] == 73 && buf[1] == 68 && buf[2] == 51)) { // ID3
    dataFileExt = "mp3";
    dataMimeType = "audio/*";
      }
  else if (buf[0] == 82 && buf[1] == 73 && buf[2] == 70
    && buf[3] == 70 && buf[8] == 87 && buf[9] == 65
    && buf[10] == 86 && buf[11] == 69) { // WAVE
    // The WAVE, CDXA and AVI tests share the same first four bytes and differ only in bytes 7 to
    // 11, so each must keep its later-byte checks to stay distinct.
    dataFileExt = "wav";
    dataMimeType = "audio/*";
      }
  else if (buf[0] == 48 && buf[1] == 38 && buf[2] == -78 && buf[3] == 117) { 
    dataFileExt = "wma";
    dataMimeType = "audio/*";
      }
  else if ((buf[0] == 82 && buf[1] == 73 && buf[2] == 70
      && buf[3] == 70 && buf[7] == 67 && buf[8] == 68
      && buf[9] == 88 && buf[10] == 65)
    || (buf[2] == 1 && buf[3] == -70 && buf[4] == 33)) { // CDXA
    dataFileExt = "mpg"; // "MPEG video";
    dataMimeType = "video/*";
      }
  else if (buf[0] == 82 && buf[1] == 73 && buf[2] == 70
    && buf[3] == 70 && buf[7] == 65 && buf[8] == 86
    && buf[9] == 73) { // AVI
    dataFileExt = "avi";
    dataMimeType = "video/*";
      }
  else if (buf[4] == 102 && buf[5] == 116 && buf[6] == 121
    && buf[7] == 112 && buf[8] == 51 && buf[9] == 103
    && buf[10] == 112) { // ftyp3gp
    dataFileExt = "3gp";
    dataMimeType = "video/*";
    }
  mapRaw.put("dataFileExt", dataFileExt);
  mapRaw.put("dataMimeType", dataMimeType);
  return mapRaw;
  }
/**
 * Throws with a localized message when a positive limit is exceeded; a limit that converts to zero
 * or less disables the check. For example, limit 10 and a 12-character value throws, while limit 0
 * accepts any length.
 */
private void checkMaxLength(Integer lenObj, String txt, String caption) throws Exception {
  String shortMsg = null;
  int len = SdaUtil.toIntDefault(lenObj);
  if (len > 0
    && StringUtil.length(txt) > len) {
      shortMsg = Messages.format("Field.data.size.can.be.maximum.character", caption, Integer.toString(len));
      throw new Exception(shortMsg);
    }
  }
/**
 * Opens the chooser at the remembered picture directory, starting from its first file.
 */
private boolean browsePictureDirectory(View view) {
  return showFileChooser(view, DbAdminHelper.getPictureDirectory(), null);
  }
private boolean browseFiles(View anchorView, String requestedPath) {
  return showFileChooser(anchorView, requestedPath, null);
  }
/**
 * Lists the files of dir, newest first for the picture directory and case-insensitively by name
 * otherwise, followed by its subdirectories, in a dialog tied to the anchor edit text. The running
 * sum of image sample sizes limits the work. Up to 10, all thumbnails are decoded and shown at
 * once. Above 10, later thumbnails are deferred to loadDirectoryLater. Above 80, once more than
 * three images have been seen, the page is cut with a continue entry. Returns false for a null
 * anchor, an unusable path, an empty listing or an error.
 */
private boolean showFileChooser(View anchorViewRaw, String dir, String startFilename) {
  if (anchorViewRaw == null) {
    return false;
    }
  String sep = SdaUtil.pathSeparatorOf(dir);
  if (sep == null) {
    return false;
    }
    try {
      // The anchor must be an edit text; it receives the chosen path, and its column receives the
      // chosen bytes.
      this.inputField = (EditText)anchorViewRaw;
      String dirShort = StringUtil.abbreviateTrimmed(dir, 60);
      String caption = Messages.getMessageOrKey("Select File")
        + SdaUtil.LINE_SEPARATOR
        + "[" + dirShort + "]";
      List vecFiles = FileUtils.listFileNames(dir, (String)null);
      List vecFilesSorted = null;
      if (SdaUtil.equalsNullSafe(dir, DbAdminHelper.getPictureDirectory())) {
        vecFilesSorted = SdaUtil.sortFilesByModified(dir, vecFiles);
        }
      else {
        vecFilesSorted = SdaUtil.sortIgnoreCase(vecFiles);
        }
      int cntFiles = SdaUtil.sizeOf(vecFilesSorted);
      List<String> vecDirs = SdaUtil.sortIgnoreCase(
          FileUtils.listDirectories(dir));
      int cntDirs = SdaUtil.sizeOf(vecDirs);
      List<Object> vecCommands = new ArrayList<Object>();
      List<Object> vecValues = new ArrayList<Object>();
      // The parent entry appears only when the path has at least two separators:
      // "/sdcard/Pictures" has them at 0 and 7 and gets "[..]", while "/sdcard" does not.
      boolean hasParentDir = StringUtil.isNotEmpty(dir)
        && dir.indexOf(sep) != dir.lastIndexOf(sep);
      if (hasParentDir) {
        vecCommands.add("[..]");
        vecValues.add("[..]");
        }
      String txtSelection = SdaUtil.toText(this.inputField.getText());
      // An entry for emptying the field is offered only when the field currently holds text.
      if (StringUtil.isNotEmpty(txtSelection)) {
        String emptyLabel = Messages.getEmptyCommand();
        vecCommands.add(emptyLabel);
        vecValues.add(emptyLabel);
        }
      StringBuilder builder = null;
      if (AppConfig.isDev) {
        builder = new StringBuilder();
        }
      if (builder != null) {
        builder.append("-FingerImage: " + DbAdminHelper.openExplorerIntent(this) + " X " + DbAdminHelper.openChromeIntent(this));
        }
      String continueMarker = null;
      // A false value means paging is active. The matched file itself is listed, so the file that
      // ended the previous page heads this one.
      boolean continueSearch2 = StringUtil.isEmpty(startFilename);
      int count = 0;
      int scaleSum = 0;
      for (int i = 0; i < cntFiles; ++i) {
        String filenameRaw = (String)vecFilesSorted.get(i);
        // skip files until the one the previous page stopped at
        if (!continueSearch2) {
          if (!SdaUtil.equalsNullSafe(startFilename, filenameRaw)) {
            continue;
            }
          continueSearch2 = true;
          }
        String fileName = dir + sep + filenameRaw;
        long sz = 0L;
        File fileRaw = FileUtils.getExistingFile(fileName);
        if (fileRaw != null) 
            sz = fileRaw.length();
        // Missing and empty files are left out, which also guarantees that fileRaw is non-null
        // below.
        if (sz <= 0L) {
          continue;
          }
        // Size in KB rounded to two decimals; for example, 1536 bytes gives 1.5 and shows as
        // "1.5KB".
        double szKb = SdaUtil.roundTo2(sz / 1024D);
          String szStr = null;
          String tag = StringUtil.abbreviateTrimmed(filenameRaw, 60);
          // Oversized files stay visible with a warning but get a null value, so picking one in
          // selectFileEntry does nothing.
          if (sz > DbConstants.MAX_FILE_SIZE) {
            tag = tag
              + SdaUtil.LINE_SEPARATOR
              + "-!!!" + Messages.getMessage("Too.Big") + "!!!";
            szStr = null;
            }
          else {
            szStr = filenameRaw;
            }
          tag = tag
            + SdaUtil.LINE_SEPARATOR
            + "-" + Messages.getMessageOrKey("Size") + ": "
            + SdaUtil.stripTrailingZeros(Double.toString(szKb)) + "KB";
          Date today = SdaUtil.toDate(fileRaw.lastModified());
          tag = tag
            + SdaUtil.LINE_SEPARATOR
            + "-" + Messages.getMessageOrKey("Time") + ": "
            + SdaUtil.formatDateMaybeTrim(today);
          // Non-image entries stay plain strings. Image entries become a pair of label and
          // thumbnail, where the thumbnail is a Bitmap, a deferred map or null.
          Object oTag = tag;
            if (SdaUtil.isImageFile(filenameRaw)) {
              BitmapFactory.Options options = DbAdminHelper.readImageOptions(fileName);
              String details = null;
              int w = options.outWidth;
              int h = options.outHeight;
              details = SdaUtil.LINE_SEPARATOR
                + "-" + Messages.getMessageOrKey("Type") + ": "
                + options.outMimeType
                + SdaUtil.LINE_SEPARATOR
                + "-" + Messages.getMessageOrKey("Dimension") + ": "
                + Integer.toString(w) + " X " + Integer.toString(h);
              tag = tag + details;
              ++count;
              if (builder != null) {
                builder.append(SdaUtil.newlines(2) + "-FileName: " + filenameRaw + details);
                }
              // Sample sizes add up per page. For example, images needing 4, 4 and 4 reach 12, so
              // the first two are decoded now, the third is deferred, and the whole list goes
              // through loadDirectoryLater.
              int scalePrepared = DbAdminHelper.calcSampleSize(this, w, h);
              scaleSum += scalePrepared;
              if (builder != null) {
                builder.append(SdaUtil.LINE_SEPARATOR + "-InSampleSize: " + scalePrepared);
                }
              if (scaleSum <= 10) {
                Bitmap bitmap = DbAdminHelper.decodeBitmapSample(fileName, scalePrepared);
                oTag = bitmap;
                  if (oTag != null) {
                      if (builder != null) {
                        builder.append(SdaUtil.LINE_SEPARATOR + "-Scaled: " + Integer.toString(bitmap.getWidth()) + " X " + Integer.toString(bitmap.getHeight()));
                        }
                  }
                }
              else if (scaleSum > 80 && count > 3) {
                // Breaking here keeps the current file off this page; its name travels in the
                // continue entry and becomes startFilename next time.
                continueMarker = getContinueMarker();
                vecCommands.add(new Object[] { continueMarker, filenameRaw });
                vecValues.add(continueMarker + filenameRaw);
                break;
                }
              else {
                if (builder != null) {
                  builder.append(SdaUtil.LINE_SEPARATOR + "-NewBitmap.Later");
                  }
                // the bitmap is decoded later, when the dialog is shown
                HashMap mapEntry = new HashMap();
                mapEntry.put("fnameFull", fileName);
                mapEntry.put("inSampleSize", scalePrepared);
                oTag = mapEntry;
                }
              oTag = new Object[] { tag, oTag };
          }
        vecCommands.add(oTag);
        vecValues.add(szStr);
        }
      // When a later page runs to the end, a continue entry pointing at the beginning marker lets
      // the user wrap around; selectFileEntry turns that marker into a null start name.
      if (scaleSum > 0 && StringUtil.isNotEmpty(startFilename) && continueMarker == null) {
        String tag1 = getContinueMarker();
        String tag2 = getBeginningMarker();
        vecCommands.add(new Object[] { tag1, tag2 });
        vecValues.add(tag1 + tag2);
        }
      // Directories come after the files, with "=>" marking them for selectFileEntry.
      for (int i = 0; i < cntDirs; ++i) {
        String dirIter = vecDirs.get(i);
        vecCommands.add("=>" + "[" + StringUtil.abbreviateTrimmed(dirIter, 55) + "]");
        vecValues.add("=>" + dirIter);
        }
      int cntCommands = SdaUtil.sizeOf(vecCommands);
      if (cntCommands == 0) {
        return false;
        }
      this.items = vecCommands;
      this.listItems = vecValues;
      // The dialog is shown at once only when no thumbnail was deferred.
      if (scaleSum <= 10) {
        this.showFileDialog(this.inputField, dir, caption, vecValues, vecCommands);
        }
      else {
        this.loadDirectoryLater(this.inputField, dir, caption, vecValues, vecCommands);
        }
      String shortMsg = builder == null ? null : builder.toString();
      if (StringUtil.isNotEmpty(shortMsg)) {
        DebugLog.debug(this, shortMsg);
        }
      return true;
      } catch (Exception fileERROR2) {
        Dialogs.showDefaultMessage(this, SdaUtil.describeError(fileERROR2));
        return false;
      }
  }
/**
 * Shows the date-time format help at most once per session: on the first focus of an empty
 * timestamp field, and only when isInstalledOverThirty holds. The session key is set before the
 * help is shown, so later focus changes return false.
 */
private boolean handleTimestampFocus(View view, boolean hasFocus) {
  if (!hasFocus) {
    return false;
    }
  else if (!DbAdminHelper.isInstalledOverThirty()) {
    return false;
    }
  else if (view == null
    || !(view instanceof EditText)) {
    return false;
    }
  String txt = SdaUtil.toText(((EditText)view).getText());
  if (StringUtil.isNotEmpty(txt)) {
    return false;
    }
  if (DbAdminHelper.sessionValue("EnterTimestamp_UsageGeneric") != null) {
    return false;
    }
  DbAdminHelper.putSession("EnterTimestamp_UsageGeneric", (Object)"+");
  return showDateTimeHelp();
  }
/**
 * Each pick is routed by index into vecValues, which runs parallel to the labels in vecCommands.
 */
private boolean showFileDialog(EditText editTextRaw, String dir, String caption, List<Object> vecValues, List<Object> vecCommands) {
  DialogInterface.OnClickListener fileListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
          EditRowActivity.this.selectFileEntry(editTextRaw, dir, vecValues, which);
        }
      };
  new ListDialog(this, caption, vecCommands, fileListener).show();
  return true;
  }
/**
 * Interprets the chosen value. "[..]" reopens the chooser one level up, "=>name" opens a
 * subdirectory, and a continue value reopens the same directory from the embedded file name. The
 * empty command clears the field, and anything else is a file name whose bytes are read up to
 * MAX_FILE_SIZE. In the last two cases the directory is remembered as the picture directory, and
 * the column's check value and thumbnail are replaced, with null after clearing.
 */
private boolean selectFileEntry(EditText editText, String dir, List<Object> vecValues, int index) {
  if (editText == null) {
    return false;
    }
  int cntCommands = SdaUtil.sizeOf(vecValues);
  if (cntCommands <= 0 || index >= cntCommands) {
    return false;
    }
  String value = null;
    String sep = SdaUtil.pathSeparatorOf(dir);
    if (sep == null) {
      return false;
      }
    value = SdaUtil.firstValueText(vecValues.get(index));
  if (StringUtil.isEmpty(value)) {
    return false;
    }
  else if (value.equals("[..]")) {
    // Cuts the path at its last separator; for example, "/sdcard/Pictures/Trip" reopens as
    // "/sdcard/Pictures".
    int idx = dir.lastIndexOf(sep);
    if (idx < 0) {
      return false;
      }
    String outDir = StringUtil.substring(dir, 0, idx);
    return browseFiles(editText, outDir);
    }
  else if (value.startsWith("=>")) {
    String outDir = dir + sep + StringUtil.substringFrom(value, 2);
    return browseFiles(editText, outDir);
    }
  String firstFilename = null;
  Object dataObj = null;
  String continueMarker = getContinueMarker();
  if (value.startsWith(continueMarker)) {
    firstFilename = StringUtil.substringFrom(value, continueMarker.length());
    // The beginning marker means listing starts again from the first file.
    if (SdaUtil.equalsNullSafe(firstFilename, getBeginningMarker())) {
      firstFilename = null;
      }
    return showFileChooser(editText, dir, firstFilename);
    }
  else if (value.equals(Messages.getEmptyCommand())) {
    editText.setText(null);
    }
  else {
    String fil = dir + sep + value;
    editText.setText(fil);
    dataObj = FileUtils.readBytesSafe(fil, Integer.valueOf(DbConstants.MAX_FILE_SIZE));
    } // END_FILE_CHOSEN
  DbAdminHelper.setPictureDirectory(this, dir);
  ColumnDef column = getMetadataOf(editText);
  if (column != null) {
    column.setCheckValue(dataObj);
    clearImageFor(mainLayout, column);
    } // END_VALID_COLUMN
  return true;
  }
/**
 * Rebuilds the form with one row per column, label then edit text, plus an extra thumbnail row for
 * blob columns that already hold image data. Blob fields open the options list on click in every
 * mode. Read-only and delete modes disable all other fields. In insert or edit mode, date columns
 * open a picker and timestamp columns get long-click fill and focus help. Each column's check
 * value is reset to its default value here, and required columns show "(*)" when editable.
 */
private boolean buildFields(LinearLayout mainLayout, ArrayList<ColumnDef> vecKeys, String dbTable) {
  if (mainLayout == null) {
    return false;
    }
  int cntColumns = SdaUtil.sizeOf(vecKeys);
  if (cntColumns <= 0) {
    Dialogs.showDefaultMessage(this, "No TableColumnMetadata!");
    return false;
    }
  mainLayout.removeAllViews();
  this.inputFields = new EditText[cntColumns];
  boolean readOnly = isReadOnly();
  boolean blnDelete = isDeleteMode();
  boolean insertMode = isInsertMode();
  boolean blnEdit = isEditMode();
  boolean editableFields = false;
  if ((insertMode || blnEdit)) {
    editableFields = true;
    } // END_EDIT_MODE
  if (editableFields) {
    DbAdminHelper.syncNotNullFlags(this, dbTable, vecKeys);
    } // END_EDIT_MODE
  // The label width is sized for the longest column name whose length lies strictly between the
  // running minimum and 18, starting from 6. Names of 2, 13 and 23 characters give 13, so labels
  // get 13 tenths of labelColumnWidthPx.
  int minChar = SdaUtil.roundToInt(6D);
  int maxChar = SdaUtil.roundToInt(18D);
  for (int i = 0; i < cntColumns; ++i) {
    int len = StringUtil.length(vecKeys.get(i).getName());
    if (len > minChar && len < maxChar) {
      minChar = len;
      }
    }
  // With 13 characters and a 300 px label column this gives 390 px.
  int labelMaxPx = SdaUtil.roundToInt((double)minChar * labelColumnWidthPx() / 10D);
  LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(labelMaxPx, LinearLayout.LayoutParams.WRAP_CONTENT);
  LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1F);
  short rowLayoutStyle = this.defaultRowStyle;
  for (int i = 0; i < cntColumns; ++i) {
    ColumnDef column = vecKeys.get(i);
    String columnName = column.getName();
    boolean notNull = column.isNotNull();
    if (notNull && editableFields) {
      columnName = columnName + "(*)";
      }
    String columnType = column.getTypeName();
    boolean useDateHelp = SqlTypes.isDateType(columnType);
    boolean useTimestampHelp = SqlTypes.isTimestampType(columnType);
    boolean isBlobField = SqlTypes.isBlobType(columnType);
      if ((isBlobField)
        || (useDateHelp && editableFields)) {
        columnName = columnName + "[..]";
        } // END_BLOB_DATATYPE
    Object defaultValue = column.getDefaultValue();
    // The default value is the record's current value. It seeds the check value that saveRow binds
    // for binary columns, and getDefaultValue stays the baseline that edit mode compares against.
    column.setCheckValue(defaultValue);
    String display = SdaUtil.formatValue(defaultValue);
    int lines = 1;
      if (SqlTypes.isStringLikeType(columnType)) {
        final int SCREEN_CHAR_PER_LINE2 = 35;
        int lenControl = 0;
        if (SqlTypes.isLongCharOrTextType(columnType)) {
          lenControl = 10000;
        }
        else {
          lenControl = column.getLength().intValue();
          } // END_PROBABLE_TEXT_COLUMN
        // Lines needed at 35 characters per line, capped at 5. Length 100 gives round(2.86) = 3
        // lines; length 10 rounds to 0 and keeps 1 line; long text types count as 10000 and hit
        // the cap.
        int cntRolls = Math.round((float)lenControl / (float)SCREEN_CHAR_PER_LINE2);
        final int SCREEN_CHAR_PER_LINE_MAX = 5;
        if (cntRolls >= 1
          && cntRolls <= SCREEN_CHAR_PER_LINE_MAX) {
          lines = cntRolls;
          }
        else if (cntRolls > SCREEN_CHAR_PER_LINE_MAX) {
          lines = SCREEN_CHAR_PER_LINE_MAX;
          } // END_LARGER_FIELD
        } // END_STRING_TYPE
      int inputtype = lines > 1 ? (DbAdminHelper.inputTypeMultiLine()) : DbAdminHelper.inputTypeFor(column);
    TextView label = this.createLabelView(notNull);
      if (useTimestampHelp && editableFields) {
        columnName = columnName + "[?]";
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              EditRowActivity.this.showDateTimeHelp();
            } });
        } // END_DATETIME_FIELD
    label.setText(columnName);
    EditText editText = createEditText(display);
    editText.setInputType(inputtype);
    if (lines <= 1) {
      // no additional sizing for single-line fields
      }
    else {
      // Gives 35 px of height per text line.
      editText.setHeight(35 * lines);
      }
    // This tag is what getMetadataOf and every find...For lookup use to tie a view back to its
    // column.
    editText.setTag(column);
      // Blob edit texts are not focusable, so a click opens the options instead of the keyboard,
      // and they stay clickable even in read-only and delete modes.
      if (isBlobField) {
        label.setTag(column);
        label.setOnClickListener(getFieldClickListener());
        editText.setOnClickListener(getFieldClickListener());
        editText.setFocusable(false);
        } // END_BLOB_DATATYPE
      else if (readOnly
        || blnDelete) {
        editText.setFocusable(false);
        editText.setEnabled(false);
        } // END_READ_ONLY
      else if (editableFields) {
        if (useDateHelp) {
          editText.setOnClickListener(getHelpClickListener());
          editText.setFocusable(false);
          } // END_DATE_FIELD
        else {
          if (useTimestampHelp) {
            editText.setOnLongClickListener(getClearLongClickListener());
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                  handleTimestampFocus(view, hasFocus);
                }
              });
            }
          configureReadOnlyField(editText);
          }
        }
    this.inputFields[i] = editText;
    // Alternates the background per column. The extra image row below reuses the same color
    // without advancing the counter, so it reads as part of its field.
    int rowColor = this.pickRowColor(rowLayoutStyle);
    LinearLayout row = createRowLayout(rowColor);
    mainLayout.addView(row);
    rowLayoutStyle++;
    label.setLayoutParams(lp);
    label.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    row.addView(label);
    editText.setLayoutParams(lp2);
    row.addView(editText);
      // Thumbnail row; its label carries no tag, so findLabelFor still returns the field's own
      // label.
      if (isBlobField
        && defaultValue != null) {
        ImageView imgView = null;
        if (defaultValue instanceof InputStream) {
          imgView = decodeStreamImageView((InputStream)defaultValue);
          }
        else if (defaultValue instanceof byte[]) {
          imgView = decodeBytesImageView((byte[])defaultValue);
          }
        if (imgView != null) {
          row = createRowLayout(rowColor);
          mainLayout.addView(row);
          label = createLabelView(notNull);
          label.setLayoutParams(lp);
          row.addView(label);
          imgView.setOnClickListener(getFieldClickListener());
          imgView.setTag(column);
          row.addView(imgView);
          } // END_VALID_IMAGE
        } // END_IMAGE_FIELD
    }
  return true;
  }
private boolean showListDialog(List<Object> options) {
  String title = Messages.getOptions();
  DialogInterface.OnClickListener clickListener = getDialogListener();
  new ListDialog(this, title, options, clickListener).show();
  return true;
  }
/**
 * Maps the picked label back to an action by comparing it with the same localized labels that
 * buildChoices produced. "Update Data" opens the file chooser in the picture directory, and any
 * unknown label returns false.
 */
private boolean dispatchAction(List<Object> options, int index, View anchorViewRaw) {
  int count = SdaUtil.sizeOf(options);
  if (count <= 0 || index >= count) {
    return false;
    }
  String selection = SdaUtil.toText(options.get(index));
  if (SdaUtil.equalsNullSafe(selection, getOpenDataLabel())) {
    return openBlobData(anchorViewRaw);
    }
  else if (SdaUtil.equalsNullSafe(selection, getTakePhotoLabel())) {
    return startTakePhoto(anchorViewRaw);
    }
  else if (SdaUtil.equalsNullSafe(selection, getImageLabel())) {
    return launchImagePicker(anchorViewRaw);
    }
  else if (SdaUtil.equalsNullSafe(selection, getAudioLabel())) {
    return launchAudioPicker(anchorViewRaw);
    }
  else if (SdaUtil.equalsNullSafe(selection, getVideoLabel())) {
    return launchVideoPicker(anchorViewRaw);
    }
  else if (!SdaUtil.equalsNullSafe(selection, getUpdateLabel())) {
    return false;
  }
  return browsePictureDirectory(anchorViewRaw);
  }
/**
 * Returns the ColumnDef stored as the view's tag, or null for a null view or any other kind of
 * tag.
 */
private ColumnDef getMetadataOf(View view) {
  Object tag = view == null ? null : view.getTag();
  if (tag != null
    && (tag instanceof ColumnDef)) {
    return (ColumnDef)tag;
    }
  return null;
  }
/**
 * Like findEditTextFor, but finds the thumbnail of a blob column; only columns that held image
 * data when the form was built have one.
 */
private ImageView findImageViewFor(LinearLayout mainLayout, ColumnDef column) {
  int cntRow = mainLayout == null ? 0 : mainLayout.getChildCount();
  for (int i = 0; i < cntRow; ++i) {
    LinearLayout row = (LinearLayout)mainLayout.getChildAt(i);
      int cntItem = row.getChildCount();
      for (int j = 0; j < cntItem; ++j) {
        View item = row.getChildAt(j);
          if (item instanceof ImageView) {
            ImageView imgRaw = (ImageView)item;
            ColumnDef column1 = getMetadataOf(item);
            if (column1 == null || column1 != column) {
              continue;
            }
            return imgRaw;
        }
      }
  }
  return null;
  }
private ImageView decodeStreamImageView(InputStream inputStream) {
  Bitmap bitmap = decodeStreamBitmap(inputStream);
  if (bitmap == null) {
    return null;
    }
  return DbAdminHelper.createThumbnailView(this, bitmap);
  }
private ImageView decodeBytesImageView(byte[] buf) {
  Bitmap bitmap = decodeBytesBitmap(buf);
  if (bitmap == null) {
    return null;
    }
  return DbAdminHelper.createThumbnailView(this, bitmap);
  }
/**
 * Replaces each deferred map inside the image pairs with its decoded bitmap, which is null if
 * decoding failed (the error is shown first). Entries without a file name or with a non-positive
 * sample size are skipped. The dialog is then shown with the same lists.
 */
private boolean loadThumbnailsAndShow(EditText editTextRaw, String dir, String caption, List<Object> vecValues, List<Object> vecCommands) {
  int cntCommands = SdaUtil.sizeOf(vecCommands);
  for (int i = 0; i < cntCommands; ++i) {
    Object tag = vecCommands.get(i);
    if (tag instanceof Object[]) {
      Object[] arrTag = (Object[])tag;
      int lenArr = arrTag == null ? 0 : arrTag.length;
      for (int j = 0; j < lenArr; ++j) {
        Object entry = arrTag[j];
          if (!(entry instanceof HashMap)) {
            continue;
            }
          HashMap mapEntry = (HashMap)entry;
          String fname = SdaUtil.toText(mapEntry.get("fnameFull"));
          if (StringUtil.isEmpty(fname)) {
            continue;
            }
          int scale = SdaUtil.toIntDefault(mapEntry.get("inSampleSize"));
          if (scale <= 0) {
            continue;
            }
          Bitmap bitmap = null;
          try {
            bitmap = DbAdminHelper.decodeBitmapSample(fname, scale);
            } catch (Exception bfERROR2) {
              Dialogs.showDefaultMessage(this, SdaUtil.describeError(bfERROR2));
          }
          arrTag[j] = bitmap;
        }
      }
  }
  return showFileDialog(editTextRaw, dir, caption, vecValues, vecCommands);
  }
/**
 * Required columns (true) get a bold navy label.
 */
protected TextView createLabelView(boolean isBase) {
  TextView label = new TextView(this);
  if (isBase) {
    label.setTypeface(Typeface.DEFAULT_BOLD);
    label.setTextColor(DbAdminHelper.COLOR_NAVY);
    }
  label.setTextSize(17);
  label.setPadding(2, 3, 2, 2);
  return label;
  }
private TextView findLabelFor(LinearLayout mainLayout, ColumnDef column) {
  int cntRow = mainLayout == null ? 0 : mainLayout.getChildCount();
  for (int i = 0; i < cntRow; ++i) {
    LinearLayout row = (LinearLayout)mainLayout.getChildAt(i);
      int cntItem = row.getChildCount();
      for (int j = 0; j < cntItem; ++j) {
        View item = row.getChildAt(j);
          if (item instanceof EditText) {
            continue;
          }
          else if (!(item instanceof TextView)) {
            continue;
          }
          TextView lblRaw = (TextView)item;
          ColumnDef column1 = getMetadataOf(item);
          if (column1 == null || column1 != column) {
            continue;
          }
          return lblRaw;
      }
  }
  return null;
  }
/**
 * Each picker uses the request code on which onActivityResult dispatches.
 */
private boolean launchAudioPicker(View anchorViewRaw) {
  Intent requestRaw = new Intent(Intent.ACTION_GET_CONTENT);
  requestRaw.setType("audio/*");
  startActivityForResult(Intent.createChooser(requestRaw, getAudioLabel()), requestAudio);
  return true;
  }
/**
 * Toasts a wait notice and posts the thumbnail decoding and dialog display to run 1500 ms later,
 * returning whatever postDelayed reports.
 */
private boolean loadDirectoryLater(EditText editText, String dir, String caption, List<Object> vecValues, List<Object> vecCommands) {
  Dialogs.showErrorToast(this, Messages.getMessageOrKey("Directory is being loaded") + "(" + dir + ")"
    + SdaUtil.LINE_SEPARATOR
    + Messages.getMessageOrKey("Please wait"));
  Runnable runnableRaw = new Runnable() {
      @Override
      public void run() {
          EditRowActivity.this.loadThumbnailsAndShow(editText, dir, caption, vecValues, vecCommands);
        }
    };
  return DbAdminHelper.postDelayed(runnableRaw, 1500L);
  }
private boolean launchImagePicker(View anchorViewRaw) {
  Intent requestRaw = new Intent(Intent.ACTION_GET_CONTENT);
  requestRaw.setType("image/*");
  startActivityForResult(Intent.createChooser(requestRaw, getImageLabel()), requestImage);
  return true;
  }
/**
 * Blanks the column's thumbnail and, when the check value is a byte array, redraws it from those
 * bytes. Returns false only when the column has no thumbnail.
 */
private boolean clearImageFor(LinearLayout mainLayout, ColumnDef column) {
  ImageView view = findImageViewFor(mainLayout, column);
  if (view == null) {
    return false;
    }
  Drawable dw = null;
  view.setImageDrawable(dw);
  Object obj = column.getCheckValue();
  if (obj == null
    || !(obj instanceof byte[])) {
    return true;
    }
  Bitmap bitmap = decodeBytesBitmap((byte[])obj);
  view.setImageBitmap(bitmap);
  return true;
  }
protected EditText createEditText(String value) {
  EditText editText = new EditText(this);
  editText.setText(value);
  editText.setTextSize(18F);
  editText.setTextColor(DbAdminHelper.COLOR_BLUE);
  editText.setTypeface(Typeface.DEFAULT_BOLD);
  editText.setPadding(10, 2, 1, 5);
  return editText;
  }
private boolean launchVideoPicker(View anchorViewRaw) {
  Intent requestRaw = new Intent(Intent.ACTION_GET_CONTENT);
  requestRaw.setType("video/*");
  startActivityForResult(Intent.createChooser(requestRaw, getVideoLabel()), requestVideo);
  return true;
  }
/**
 * Sniffs the column's stored value with detectFileType and writes it to the download directory as
 * TempBlobData plus the detected extension (bin when none). The file is then offered to other apps
 * through a view chooser with read permission granted, typed text/plain when no type was detected.
 * Returns false when the column, the detected map or the written file is missing.
 */
private boolean openBlobData(View anchorViewRaw) {
  Object datObj = null;
  ColumnDef column = getMetadataOf(anchorViewRaw);
  if (column == null) {
    return false;
    }
    try {
      datObj = column.getCheckValue();
      HashMap mapRaw = detectFileType(datObj);
      if (mapRaw == null) {
        return false;
        }
      String dataFileExt = SdaUtil.toText(mapRaw.get("dataFileExt"));
      String dataMimeType = SdaUtil.toText(mapRaw.get("dataMimeType"));
      if (AppConfig.isDev) {
        DebugLog.debug(this, "dataFileExt:" + dataFileExt
          + ", dataMimeType:" + dataMimeType);
        }
      String fileName = "TempBlobData" + "." + (dataFileExt == null ? "bin" : dataFileExt);
      if (dataMimeType == null) {
        dataMimeType = "text/plain";
        }
      String fnameTemp = DbAdminHelper.writeToDownloadDir(fileName, datObj);
      if (fnameTemp == null) {
        return false;
        }
      File fileRaw = FileUtils.getExistingFile(fnameTemp);
      Uri fileUri = this.getFileUri(fileRaw);
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.setDataAndType(fileUri, dataMimeType);
      startActivity(Intent.createChooser(intent, Messages.getMessageOrKey("Open As")));
      return true;
      } catch (Exception ws) {
        Dialogs.showMessage(this, "ersb", SdaUtil.describeError(ws));
        return false;
      }
  }
/**
 * Handles a click on a blob label, edit text or thumbnail. Outside insert and edit modes it can
 * only open existing data. Otherwise it lists the choices from buildChoices and runs a single
 * choice directly. The edit text is stored as anchorView so the dialog listener and
 * onActivityResult can find the column again.
 */
private boolean onFieldClicked(View view) {
  ColumnDef column = getMetadataOf(view);
  EditText editText = findEditTextFor(mainLayout, column);
  if (editText == null) {
    return false;
    }
  this.anchorView = editText;
  if (!(isEditMode() || isInsertMode())) {
    Object present = column.getCheckValue();
    if (present != null) {
      return openBlobData(editText);
      }
    return false;
    }
  this.items = this.buildChoices(column);
  int count = SdaUtil.sizeOf(items);
  if (count == 0) {
    return false;
    }
  else if (count == 1) {
    return dispatchAction(items, 0, anchorView);
    }
  return showListDialog(items);
  }
/**
 * Opens the date picker on the date field; a blank value is allowed only for nullable columns.
 */
private boolean onHelpClicked(View view) {
  ColumnDef column = getMetadataOf(view);
  if (column == null) {
    return false;
    }
  boolean allowBlank = column.isNotNull() ? false : true;
  Dialogs.showDatePickerFor(EditRowActivity.this, (EditText)view , allowBlank);
  return true;
  }
/**
 * Stores the planned output uri in photoUri before launching, because the camera result arrives
 * under requestImage and falls back to this uri when it carries no data.
 */
private boolean startTakePhoto(View anchorViewRaw) {
  Intent takePhotoRaw = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
  String mediaDir = DbAdminHelper.getPictureDirectory();
  String uriPhotoPath = mediaDir + SdaUtil.pathSeparatorOf(mediaDir)
  + "Photo_"
  + SdaUtil.currentFileStamp() + ".jpg";
  if (AppConfig.isDev) {
    DebugLog.logWithContext(this, "startTakePhoto.EXTRA_OUTPUT:" + uriPhotoPath);
    }
  String extraOutput = MediaStore.EXTRA_OUTPUT;
  photoUri = this.getFileUri(new File(uriPhotoPath));
  takePhotoRaw.putExtra(extraOutput, photoUri);
  takePhotoRaw.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
  startActivityForResult(Intent.createChooser(takePhotoRaw, getTakePhotoLabel()), requestImage);
  return true;
  }
private void showEditHelp() {
  Dialogs.showDefaultInput(EditRowActivity.this,
    Messages.getMessage("advise.edit.row.generic.help") + SdaUtil.newlines(2)
    + Messages.getMessage("advise.diskette.iconed.button.for.saving.record"));
  }
/**
 * Delete mode runs the DELETE directly. Otherwise each column is read in keyColumns order. Blank
 * text becomes null, or focuses the field and throws when the column is required. Insert binds
 * every column as "?" in order; edit binds only columns whose text differs from the formatted
 * default, as "name = ?". Binary columns bind their check value and the others bind text converted
 * to the column type; text types are trimmed and length-checked. Errors go to reportError with the
 * SQL built so far.
 */
private boolean saveRow() {
  String dbTable = getHint();
  if (dbTable == null) {
    return false;
    }
  String sql = null;
    try {
      String titlePrefix = this.recordKeyHeader;
      final String msgFinish = titlePrefix + " " + Messages.getMessage("is.performed");
      if (isDeleteMode()) {
        sql = "Delete from " + dbTable
        + " where " + this.whereComment;
        DbAdminHelper.executeUpdateDefault(sql);
        Dialogs.showErrorToast(this, msgFinish);
        return this.finishWithoutData();
        }
      boolean insertMode = isInsertMode();
      String preparedExportSql = null;
      ArrayList record = new ArrayList();
      List<ColumnDef> vecKeys = this.keyColumns;
      // The loop is bounded by inputFields, which buildFields sized to keyColumns.
      int cntValue = vecKeys == null || this.inputFields == null ? 0 : this.inputFields.length;
      for (int i = 0; i < cntValue; ++i) {
        ColumnDef column = vecKeys.get(i);
        String columnName = column.getName();
        boolean notNull = column.isNotNull();
        EditText editText = this.inputFields[i];
        String tempValue;
        if (editText == null) {
          tempValue = null;
          }
        else {
          tempValue = SdaUtil.toText(editText.getText());
          } // END_EDIT_TEXT
        String txt = tempValue;
        int nLen = StringUtil.length(txt);
        if (nLen == 0) {
          if (notNull) {
            if (editText != null) {
              editText.requestFocus();
              }
            throw new Exception(Messages.getMessage("Column") + ": " + columnName + " " + Messages.getMessage("must.be.entered"));
            }
          txt = null;
          } // END_BLANK_ALLOWED
        String columnType = column.getTypeName();
        Object value = null;
          if (insertMode) {
            preparedExportSql = SdaUtil.joinComma(preparedExportSql, "?");
              if (SqlTypes.isBinaryType(columnType)) {
                value = column.getCheckValue();
                }
              else {
                value = SqlTypes.convertValue(txt, columnType);
                } // END_BINARY_COLUMN
              if (SqlTypes.isTextType(columnType)) {
                String txtRaw = SdaUtil.formatValue(value);
                txtRaw = StringUtil.trim(txtRaw);
                value = txtRaw;
                this.checkMaxLength(column.getLength(), txtRaw, columnName);
                }
            record.add(value);
            // Keeps the check value in step with the converted value about to be saved.
            column.setCheckValue(value);
            } // END_INSERT_MODE
          else {
            String defaultValue = SdaUtil.formatValue(column.getDefaultValue());
            // For example, with columns id and name where only name changed, this produces "Update
            // T set name = ? where ..." with one bound value.
            if (SdaUtil.notEqualsNullSafe(defaultValue, txt)) {
              preparedExportSql = SdaUtil.joinComma(preparedExportSql, columnName + " = ?");
                if (SqlTypes.isBinaryType(columnType)) {
                  value = column.getCheckValue();
                  }
                else {
                  value = SqlTypes.convertValue(txt, columnType);
                  } // END_BINARY_COLUMN
                if (SqlTypes.isTextType(columnType)) {
                  String txtRaw = SdaUtil.formatValue(value);
                  txtRaw = StringUtil.trim(txtRaw);
                  value = txtRaw;
                  this.checkMaxLength(column.getLength(), txtRaw, columnName);
                  }
              record.add(value);
              column.setCheckValue(value);
              }
            } // END_EDIT_MODE
        }
      if (insertMode) {
        StringBuilder exportSqlBuilder = new StringBuilder();
        exportSqlBuilder.append("Insert into ");
        exportSqlBuilder.append(dbTable);
        exportSqlBuilder.append(" values(");
        exportSqlBuilder.append(preparedExportSql);
        exportSqlBuilder.append(")");
        sql = exportSqlBuilder.toString();
        } // END_INSERT_MODE
      else if (preparedExportSql == null) {
        // An edit that changes nothing throws instead of issuing an empty UPDATE.
        throw new Exception(Messages.getMessage("No.data.is.changed.for.update"));
        }
      else {
        StringBuilder exportSqlBuilder = new StringBuilder();
        exportSqlBuilder.append("Update ");
        exportSqlBuilder.append(dbTable);
        exportSqlBuilder.append(" set ");
        exportSqlBuilder.append(preparedExportSql);
        exportSqlBuilder.append(" where ");
        exportSqlBuilder.append(this.whereComment);
        sql = exportSqlBuilder.toString();
        }
      if (AppConfig.isDev) {
        DebugLog.debug(this, "ExecutePreparedStatementUpdate.sql:" + sql
          + SdaUtil.LINE_SEPARATOR
          + "Params:"
          + record);
        }
      DbAdminHelper.executeUpdate(sql, record);
      Dialogs.showErrorToast(this, msgFinish);
      return this.finishWithoutData();
      } catch (Exception wsERROR2) {
        DbAdminHelper.reportError(this, wsERROR2, sql);
        return false;
      }
  }
private DialogInterface.OnClickListener getDialogListener() {
  if (dialogListener != null) {
    return dialogListener;
    }
  return dialogListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Reads items and anchorView as they are when the pick arrives; onFieldClicked sets both
        // just before showing the dialog.
        EditRowActivity.this.dispatchAction(items, which, anchorView);
        }
    };
  }
private View.OnClickListener getFieldClickListener() {
  if (fieldClickListener != null) {
    return fieldClickListener;
    }
  return fieldClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
    EditRowActivity.this.onFieldClicked(view);
      } };
  }
private View.OnClickListener getHelpClickListener() {
  if (helpClickListener != null) {
    return helpClickListener;
    }
  return helpClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
    EditRowActivity.this.onHelpClicked(view);
      } };
  }
private View.OnLongClickListener getClearLongClickListener() {
  if (longClickListener != null) {
    return longClickListener;
    }
  return longClickListener = new View.OnLongClickListener() {
    @Override
    public boolean onLongClick(View view) {
        EditText editTextRaw = (EditText)view;
        // Fills the field with the current date and time and consumes the long click.
        editTextRaw.setText(SdaUtil.currentDateTimeHms());
        return true;
      } };
  }
/**
 * Modes are numeric codes from the launch extras: 1301 insert, 1302 read-only, 1303 edit, 1304
 * delete.
 */
private boolean isInsertMode() {
  return getMode() == 1301;
}
private boolean isDeleteMode() {
  return getMode() == 1304;
}
private boolean isReadOnly() {
  return getMode() == 1302;
}
private boolean isEditMode() {
  return getMode() == 1303;
  }
/**
 * selectFileEntry recognises continue entries by the continue marker prefix and compares the rest
 * with the beginning marker.
 */
private String getBeginningMarker() {
  return "[" + Messages.getMessageOrKey("Beginning") + "]";
  }
private String getContinueMarker() {
  return "[" + Messages.getMessageOrKey("Continue") + "]";
  }
private String getOpenDataLabel() {
  return Messages.getMessageOrKey("Open Data");
}
/**
 * Even counts give unsetColor and odd counts give alternateRowColor; for example, 0 gives -1 and 1
 * gives the alternate color.
 */
protected int pickRowColor(short rowCnt) {
  return rowCnt % 2 == 0 ? unsetColor : alternateRowColor;
}
/**
 * GONE rather than INVISIBLE, so hidden buttons take no layout space.
 */
protected int visibilityFor(boolean flag) {
  return flag ? View.VISIBLE : View.GONE;
}
/**
 * Each row is horizontal and vertically centred, with 5 px of padding above and below.
 */
protected LinearLayout createRowLayout(int color) {
  LinearLayout row = new LinearLayout(this);
  row.setOrientation(LinearLayout.HORIZONTAL);
  row.setGravity(Gravity.CENTER_VERTICAL);
  LinearLayout.LayoutParams lp = getRowLayoutParams();
  row.setLayoutParams(lp);
  row.setPadding(0, basePadding, 0, baseVerticalPadding);
  row.setBackgroundColor(color);
  return row;
  }
/**
 * One LayoutParams instance is created lazily and shared by all rows.
 */
protected LinearLayout.LayoutParams getRowLayoutParams() {
  if (rowLayoutParams == null) {
    rowLayoutParams = new LinearLayout.LayoutParams (
      LinearLayout.LayoutParams.MATCH_PARENT,
      LinearLayout.LayoutParams.WRAP_CONTENT);
    }
  return rowLayoutParams;
  }
/**
 * 27% of the screen width, clamped to between 20 mm and 60 mm in pixels; for example, a 1080 px
 * screen gives 291 px before clamping.
 */
protected int labelColumnWidthPx() {
  int screenWidth = DbAdminHelper.screenWidthPx(this);
  int pxFirstCol = (int)(screenWidth * labelWidthFraction);
  int minPx = DbAdminHelper.mmToPx(this, 20D);
  int maxPx = DbAdminHelper.mmToPx(this, 60D);
  if (pxFirstCol < minPx) {
    pxFirstCol = minPx;
    }
  else if (pxFirstCol > maxPx) {
    pxFirstCol = maxPx;
  }
  return pxFirstCol;
  }
/**
 * Image requests (picker or camera) read the bytes, refresh the thumbnail and show the path. Audio
 * and video requests read the bytes, blank the thumbnail and show a stamped caption. Any other
 * request code goes to the superclass.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent intentFile) {
  if (AppConfig.isDev) {
    DebugLog.logWithContext(this, "onActivityResult.resultCode:" + resultCode
      + ", requestCode:" + requestCode);
    }
  // Canceled or failed results are passed to the superclass untouched.
  if (resultCode != RESULT_OK) {
     super.onActivityResult(requestCode, resultCode, intentFile);
     return;
     }
  if (requestCode == requestImage) {
    Uri uriResult = null;
    if (intentFile != null) {
      uriResult = intentFile.getData();
      }
    // Camera results written to EXTRA_OUTPUT may carry no data uri, so the stored photoUri is used
    // instead.
    if (uriResult == null) {
        uriResult = photoUri;
        if (AppConfig.isDev) {
          DebugLog.logWithContext(this, "uriImageFile is null! USE uriTakePhoto");
          } // END_DEV
      }
      String uriPath = uriResult.getPath();
    if (uriPath == null) {
        // Uses a stamped placeholder when the uri has no path.
        uriPath = "IMAGE_DATA_" + SdaUtil.currentFileStamp();
        }
    Dialogs.showErrorToast(this, "DataInfo:" + uriPath);
    byte[] dataBytes = null;
    // onFieldClicked set anchorView before the picker or camera started; without a matching edit
    // text the result is dropped.
    ColumnDef column = getMetadataOf(anchorView);
    EditText editText = findEditTextFor(mainLayout, column);
    if (editText == null) {
      return;
      }
      try {
        // Bytes are read through the content resolver, capped at MAX_FILE_SIZE; on failure the
        // error is shown and the field is left unchanged.
        dataBytes = FileUtils.readAllBytes(
            getContentResolver().openInputStream(uriResult),
            Integer.valueOf(DbConstants.MAX_FILE_SIZE));
        } catch (Exception iseERROR2) {
          Dialogs.showDefaultMessage(this, SdaUtil.describeError(iseERROR2));
          return;
        }
      ImageView view = findImageViewFor(mainLayout, column);
    if (view != null) {
        Bitmap bitmap = decodeBytesBitmap(dataBytes);
        view.setImageBitmap(bitmap);
        }
    // The bytes become the value that saveRow binds for a binary column, while the edit text only
    // shows the path.
    column.setCheckValue(dataBytes);
    editText.setText(uriPath);
    return;
    } // END_IMAGE_REQUEST
  boolean blnRequestAudio = requestCode == requestAudio;
  boolean handleMediaRequest = blnRequestAudio
    || requestCode == requestVideo;
  if (!handleMediaRequest) {
     super.onActivityResult(requestCode, resultCode, intentFile);
     return;
     }
  // For example, an audio result shows "AUDIO_DATA_" followed by a file stamp.
  String mediaCaption = blnRequestAudio ? "AUDIO" : "VIDEO";
  mediaCaption += "_DATA";
  Uri uriMedia = intentFile == null ? null : intentFile.getData();
  if (uriMedia == null) {
    Dialogs.showDefaultInput(this, mediaCaption + " ABSENT!");
    return;
    }
  ColumnDef column = getMetadataOf(anchorView);
  EditText editText = findEditTextFor(mainLayout, column);
  if (editText == null) {
    return;
    }
    byte[] dataBytes = null;
    try {
      dataBytes = FileUtils.readAllBytes(
          getContentResolver().openInputStream(uriMedia),
          Integer.valueOf(DbConstants.MAX_FILE_SIZE) );
      } catch (Exception iseERROR2) {
        Dialogs.showDefaultMessage(this, SdaUtil.describeError(iseERROR2));
        return;
      }
    ImageView view = findImageViewFor(mainLayout, column);
    if (view != null) {
      // Audio and video get no preview, so any old thumbnail is blanked.
      Drawable dw = null;
      view.setImageDrawable(dw);
      }
    column.setCheckValue(dataBytes);
    editText.setText(mediaCaption + "_"
      + SdaUtil.currentFileStamp());
  }
@Override
protected void onSaveInstanceState(Bundle outState) {
  super.onSaveInstanceState(outState);
  // Keeps the camera output uri if the activity is recreated while the camera runs.
  outState.putParcelable("photoUri", photoUri);
  }
/**
 * Without extras the activity finishes at once. Otherwise mode, database caption, table and where
 * clause come from the extras, and the column list comes from the session under the key they name.
 * In read-only mode the help and save buttons are hidden and left unwired. Any failure during
 * setup is shown as a message and leaves the activity open.
 */
@Override
public void onCreate(Bundle state) {
  super.onCreate(state);
  if (state != null) {
    photoUri = state.getParcelable("photoUri");
    }
  Intent intent = getIntent();
  Bundle bundle = intent.getExtras();
    if (bundle == null) {
      Dialogs.showDefaultMessage(this, "No bundle extras!");
      this.finish();
      return;
      }
    try {
      setMode(bundle.getInt("requestId"));
      setCaption(bundle.getString("dbName"));
      String dbTable = bundle.getString("tableName");
      setHint(dbTable);
      this.recordKeyHeader = bundle.getString("recordOperationKeyHeader");
      this.whereComment = bundle.getString("whereCommentForSingleRecord");
      // The extra holds only a session key; the column list itself must already be stored in the
      // session.
      this.keyColumns = (ArrayList)DbAdminHelper.sessionValue(bundle.getString("keyListTableColumnMetadata"));
      setContentView(R.layout.editrow);
      String titleRaw = Messages.getDbTable() + ": " + dbTable
      + ", " + this.recordKeyHeader;
      String title = titleRaw;
      // Cuts the title to 50 characters.
      title = StringUtil.abbreviateTrimmed(title, 50);
      ((TextView)findViewById(R.id.tvTitle)).setText(title);
      mainLayout = (LinearLayout)findViewById(
          R.id.linearLayoutMain);
      final boolean NO_DATA_CHANGES_ALLOWED = this.isReadOnly();
      ((ImageButton)findViewById(R.id.imgBtnReturn)).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            EditRowActivity.this.finishCancelled();
          } });
      ImageButton helpButton = (ImageButton)findViewById(R.id.imgBtnHelp);
      helpButton.setVisibility(this.visibilityFor(!NO_DATA_CHANGES_ALLOWED));
      ImageButton saveButton = (ImageButton)findViewById(R.id.imgBtnSave);
      saveButton.setVisibility(this.visibilityFor(!NO_DATA_CHANGES_ALLOWED));
      if (!NO_DATA_CHANGES_ALLOWED) {
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              EditRowActivity.this.showEditHelp();
            } });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              EditRowActivity.this.saveRow();
            } });
        }
      buildFields(this.mainLayout, this.keyColumns, dbTable);
      } catch (Exception csvERROR2) {
        Dialogs.showMessage(this, "eronc", SdaUtil.describeError(csvERROR2));
      }
  }
} // END_EditRowActivity
