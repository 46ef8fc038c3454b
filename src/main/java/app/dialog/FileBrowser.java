/*
 * Shows a directory listing in a ListDialog so the user can move between directories and pick a
 * file. showDirectory builds two parallel lists, display texts and values: an optional "[..]" up
 * entry, then files with size and time, then subdirectories whose values start with "=>". It
 * stores the values in entries, and the click listener passes the tapped index to selectEntry,
 * which either reopens showDirectory on another directory or stores selectedPath and runs
 * onFileChosen. With a filter, files whose extension matches the comma-separated patterns come
 * first, followed by the rest unless invertFilter is set.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import midavia.sdautil.DbConstants;
import midavia.sdautil.FileUtils;
import midavia.sdautil.Messages;
import midavia.sdautil.SdaUtil;
import midavia.sdautil.StringUtil;

public class FileBrowser {
    private Context context;
    private String title;
    private String filter;
    private boolean invertFilter;
    private Runnable onFileChosen;

    /**
     * Set only by selectEntry when a file value is tapped; read by the callback through
     * getSelectedPath.
     */
    private String selectedPath;
    /**
     * Values of the currently shown dialog, index-aligned with its display texts.
     */
    private List<Object> entries;


    public FileBrowser(Context context, String title,
                       String filter, boolean invertFilter, Runnable onFileChosen) {
        this.context = context;
        this.title = title != null ? title : getDefaultTitle();
        this.filter = filter;
        this.invertFilter = invertFilter;
        this.onFileChosen = onFileChosen;

        this.selectedPath = null;
        this.entries = null;
    }

    ///////////////////////////////////////////////////////////////////////////

    private List<String> filterByPatterns(List<String> source, String patterns) {
        String[] pats = SdaUtil.splitTrimmed(patterns, ",");
        if (pats == null) return source;

        int sc = SdaUtil.sizeOf(source);
        if (sc == 0) return source;

        List<String> result = new ArrayList<String>();
        for (int i = 0; i < sc; i++) {
            String s = source.get(i);
            String ext = SdaUtil.extensionOf(s);

            // A name is kept when its extension is found among the patterns, e.g. patterns "db,
            // txt" keep "a.db" and drop "b.jpg" when extensionOf yields "db" and "jpg".
            int fi = SdaUtil.indexOfStringCase(pats, ext, true);
            if (fi >= 0) result.add(s);
        }

        return result;
    }


    /**
     * Returns null for an empty source and the source itself when nothing is excluded; otherwise a
     * new list of items not in exclude, in source order.
     */
    private List<String> excludeItems(List<String> source, List<String> exclude) {
        int sc = SdaUtil.sizeOf(source);
        if (sc == 0) return null;

        if (SdaUtil.sizeOf(exclude) == 0) return source;

        List<String> result = new ArrayList<String>();
        for (int i = 0; i < sc; i++) {
            String item = source.get(i);
            if (!exclude.contains(item)) result.add(item);
        }

        return result;
    }


    private boolean selectEntry(String currentDir, List<Object> values, int entryIndex) {
        int size = SdaUtil.sizeOf(values);
        // An index at or past the end of values is ignored and reports false.
        if (size <= 0 || entryIndex >= size) return false;

        String pathSep = SdaUtil.pathSeparatorOf(currentDir);
        if (pathSep == null) return false;

        String entry = SdaUtil.firstValueText(values.get(entryIndex));
        if (StringUtil.isEmpty(entry)) return false;

        String nextDir;
        // Going up cuts currentDir at its last separator, e.g. "/sdcard/data" with "/" becomes
        // "/sdcard".
        if (entry.equals("[..]")) {             //an up-one-level directory entry
            int ui = currentDir.lastIndexOf(pathSep);
            if (ui < 0) return false;       //not possible to go up anymore

            nextDir = StringUtil.substring(currentDir, 0, ui);
        }
        else if (entry.startsWith("=>")) {          //a subdirectory entry
            // Strips the "=>" marker and appends the directory name to the current path.
            nextDir = currentDir + pathSep + StringUtil.substringFrom(entry, 2);
        }
        else {
            // Any other value is a file name; the full path is stored before the callback runs so
            // it can read it.
            this.selectedPath = currentDir + pathSep + entry;
            if (onFileChosen != null) onFileChosen.run();
            return true;
        }

        // Navigation opens a fresh dialog for the new directory and returns its result.
        return showDirectory(nextDir);
    }


    ///////////////////////////////////////////////////////////////////////////

    private String getDefaultTitle() {
        return Messages.getMessageOrKey("Select File");
    }


    /**
     * Returns one of the inputs itself when the other is empty, so the result may be null or
     * shared; only a combined result is a new list.
     */
    private List<String> concatLists(List<String> list1, List<String> list2) {
        if (SdaUtil.sizeOf(list1) == 0) return list2;
        if (SdaUtil.sizeOf(list2) == 0) return list1;

        List<String> result = new ArrayList<String>();
        result.addAll(list1);
        result.addAll(list2);

        return result;
    }


    ///////////////////////////////////////////////////////////////////////////

    public String getSelectedPath() {       //null until an item has been selected
        return selectedPath;
    }

    /**
     * Returns false when no separator is found in currentDir, when there is nothing to list, or
     * after an error has been shown.
     */
    public boolean showDirectory(final String currentDir) {

        String pathSep = SdaUtil.pathSeparatorOf(currentDir);
        if (pathSep == null) return false;

        try {
            String listTitle = title + SdaUtil.LINE_SEPARATOR
                    + "[" + StringUtil.abbreviateTrimmed(currentDir, 60) + "]";

            List<String> fileList = FileUtils.listFileNames(currentDir, null);

            List<String> items;
            if (filter == null) {
                items = SdaUtil.sortIgnoreCase(fileList);
            }
            else {
                List<String> included = filterByPatterns(fileList, filter);

                // With invertFilter, non-matching files are dropped; otherwise they are listed
                // after the matching ones.
                List<String> excluded = invertFilter ? null : excludeItems(fileList, included);

                List<String> sortedIncluded = SdaUtil.sortIgnoreCase(included);
                List<String> sortedExcluded = SdaUtil.sortIgnoreCase(excluded);

                items = concatLists(sortedIncluded, sortedExcluded);
            }

            int sz1 = SdaUtil.sizeOf(items);

            List<String> subDirs = SdaUtil.sortIgnoreCase(FileUtils.listDirectories(currentDir));
            int sz2 = SdaUtil.sizeOf(subDirs);

            List<String> itemTexts = new ArrayList<String>();
            List<Object> itemValues = new ArrayList<Object>();

            // The up entry is offered only when the path holds at least two separators, e.g.
            // "/sdcard/data" gets "[..]" but "/sdcard" does not.
            boolean hi = currentDir.indexOf(pathSep) != currentDir.lastIndexOf(pathSep);
            if (hi) {
                itemTexts.add("[..]");          //with up-one-level option
                itemValues.add("[..]");
            }

            for (int i = 0; i < sz1; i++) {
                String item = items.get(i);
                String valueText = item;

                File f = FileUtils.getExistingFile(currentDir + pathSep + item);

                long bytes = f == null ? 0 : f.length();
                // Missing or zero-length files are skipped entirely, so they appear neither in
                // texts nor values.
                if (bytes > 0) {
                    // Size shown in KB rounded to two places, e.g. 1536 bytes gives 1.5 KB.
                    double bytesInKb = bytes / 1024.0;
                    double dV = SdaUtil.roundTo2(bytesInKb);

                    String ss = StringUtil.abbreviateTrimmed(item, 60);

                    if (bytes > DbConstants.MAX_FILE_SIZE) {
                        ss += ", " + Messages.getMessage("Too.Big") + "!!!";
                        // An oversized file is still listed with a warning, but its value is
                        // stored as null instead of its name.
                        valueText = null;
                    }

                    ss += SdaUtil.LINE_SEPARATOR + "("
                            + Messages.getMessage("Size") + ":" + SdaUtil.stripTrailingZeros(Double.toString(dV)) + "KB";

                    Date dt = SdaUtil.toDate(f.lastModified());
                    ss += ", " + Messages.getMessage("Time") + ":" + SdaUtil.formatDateMaybeTrim(dt) + ")";

                    itemTexts.add(ss);
                    itemValues.add(valueText);          // can be null if too big
                }
            }

            // Subdirectory values carry the "=>" marker that selectEntry uses to tell them from
            // files.
            for (int i = 0; i < sz2; i++) {
                String s = SdaUtil.toText(subDirs.get(i));
                String ss = "=>[" + StringUtil.abbreviateTrimmed(s, 55) + "]";

                itemTexts.add(ss);
                itemValues.add("=>" + s);
            }

            int sz = SdaUtil.sizeOf(itemTexts);
            // An empty directory with no up entry shows no dialog and reports false.
            if (sz == 0) return false;

            // Stored in the field because the listener reads entries when clicked; its indexes
            // match itemTexts since both lists were appended in step.
            this.entries = itemValues;

            DialogInterface.OnClickListener dSelectItem = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectEntry(currentDir, entries, which);
                }
            };

            ListDialog d = new ListDialog(context, listTitle, itemTexts, dSelectItem);
            d.show();

            return true;
        } catch (Exception ex) {
            String errorText = SdaUtil.describeError(ex);
            Dialogs.showDefaultMessage(context, errorText);

            return false;
        }
    }

    ///////////////////////////////////////////////////////////////////////////

}
