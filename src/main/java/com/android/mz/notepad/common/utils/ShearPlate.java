/*
 * Keeps one shared clipboard of cloned note chars in chars, with handwriting (maobi) and picture
 * data backed by files in two folders under the note path. copy clones each source char into
 * chars, queues copies of its backing files from the note into those folders on a thread pool, and
 * returns a text preview. paste clones each stored char again into the page after the cursor and
 * copies the files back out. Both drive a ProgressManager tied to the on-screen progress view.
 * copy appends without emptying chars, and clear is what empties it.
 */
package com.android.mz.notepad.common.utils;

import com.android.mz.notepad.note_edit.controller.ConstantSize;
import com.android.mz.notepad.note_edit.controller.ControlCore;
import com.android.mz.notepad.note_edit.model.NCharBase;
import com.android.mz.notepad.note_edit.model.NCharKeyboard2;
import com.android.mz.notepad.note_edit.model.NCharMaobi2Pack;
import com.android.mz.notepad.note_edit.model.NCharPicPack;
import com.android.mz.notepad.widget.BuildingProgressRound;
import com.android.mz.notepad.widget.ProgressManager;
import com.android.mznote.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 剪贴板. copy charList by nchar.clone
 */
public class ShearPlate {
    /**
     * Single shared instance, so the chars list lasts across copy and paste calls.
     */
    public final static ShearPlate SP = new ShearPlate();
    //note data
    public final List<NCharBase> chars = new ArrayList<NCharBase>();

    /**
     * 添加对等的剪贴存储文件 by count
     */
    public void addStoreFileByMaobi(int count) throws IOException {
        // Creates count empty files with random UUID names in the maobi clipboard folder; a count
        // of zero or less creates none.
        while (count-- > 0)
            new File(getShear_MAOBI_File(), UUID.randomUUID().toString()).createNewFile();
    }

    /**
     * Inserts clones of the clipboard chars after the cursor, moving cursor.index on by one per
     * insert. It returns false when the whole clipboard will not fit, and chars inserted before a
     * failed check stay in the page. Example: a 39990-char page plus 20 clipboard chars exceeds
     * 40000, so it only toasts and returns false.
     */
    public boolean paste(final boolean renewControl, final ControlCore core) throws IOException {
        MyThreadPool threadPool = new MyThreadPool();
        threadPool.open();
        boolean pasted = true;
        try {
            // Capacity is checked for the whole paste before anything is inserted.
            if (core.page.nchars.size() + chars.size() > ConstantSize.CHARS_MAX_COUNT) {
                core.toastText(core.context.getResources().getString(R.string.note_fill_note));
                threadPool.close();
                return false;
            }
            BuildingProgressRound buildingProgress = (BuildingProgressRound) core.context.findViewById(R.id.buildingProgressRound);
            buildingProgress.currentVal = 0;
            ProgressManager progressManager = new ProgressManager();
            progressManager.start(chars.size(), buildingProgress, threadPool);

            for (int charIndex = 0; charIndex < chars.size(); charIndex++) {
                NCharBase nchar = chars.get(charIndex);
                // Every char must pass addCharCheck(false), and maobi chars must also pass
                // addCharCheck(true).
                if (!core.page.addCharCheck(false)) {
                    pasted = false;
                    break;
                }
                if (nchar instanceof NCharMaobi2Pack) {
                    if (!core.page.addCharCheck(true)) {
                        pasted = false;
                        break;
                    }
                    NCharMaobi2Pack nMaobi2 = (NCharMaobi2Pack) nchar;
                    final File file = new File(getShear_MAOBI_File(), nMaobi2.getMaobi2().getD());
                    final NCharMaobi2Pack nMaobi2Clone = (NCharMaobi2Pack) nMaobi2.clone();
                    String uuid = UUID.randomUUID().toString();
                    // A fresh UUID gives the clone its own backing file, so repeated pastes of one
                    // clipboard do not share a file; the clipboard file named by the original D is
                    // copied into it.
                    nMaobi2Clone.getMaobi2().setD(uuid);
                    nMaobi2Clone.core = core;
                    nMaobi2Clone.nameToFile();
                    final File tarFile = nMaobi2Clone.nameToFile();
                    threadPool.execute(new Runnable() {
                        public void run() {
                            try {
                                // Copy failures are only logged, and the char is still inserted.
                                FileUtil.copy(file, tarFile);
                            } catch (Exception e) {
                                SDUtil.writeLog(e);
                            }
                        }
                    });
                    core.page.nchars.add(++core.cursor.index, nMaobi2Clone);
                    // Keeps the page's maobi count in step with the inserted maobi chars.
                    core.page.mbCharSize++;
                } else if (nchar instanceof NCharPicPack) {
                    NCharPicPack nPic = (NCharPicPack) nchar.clone();
                    final File inFile = new File(getShear_IMG_File(), nPic.nCharPic.getD());
                    nPic.core = core;
                    final File outFile = nPic.flushCurFile();
                    // The picture keeps its name, so a target file that already exists is not
                    // copied again.
                    if (!outFile.exists())
                        threadPool.execute(new Runnable() {
                            public void run() {
                                try {
                                    FileUtil.copy(inFile, outFile);
                                } catch (Exception e) {
                                    SDUtil.writeLog(e);
                                }
                            }
                        });
                    core.page.nchars.add(++core.cursor.index, nPic);
                } else {
                    core.page.nchars.add(++core.cursor.index, nchar.clone());
                    // Plain chars have no file work, so progress is advanced here.
                    ProgressManager.completeOne(progressManager);
                }
                // a picture at the end of the pasted chars is followed by a line break
                if (charIndex == chars.size() - 1 && nchar instanceof NCharPicPack) {
                    // The trailing line break also has to pass the capacity check.
                    if (!core.page.addCharCheck(false)) {
                        pasted = false;
                        break;
                    }
                    NCharKeyboard2 nkey = new NCharKeyboard2(0);
                    nkey.setV('\n');
                    core.page.nchars.add(++core.cursor.index, nkey);
                }
            }
            // The page is marked edited even when a check stopped the loop partway.
            core.page.isEdited = true;
            if (renewControl) {
                // Refresh and toast are handed to the progress manager as a callback rather than
                // run here.
                progressManager.canClose(new Runnable() {
                    @Override
                    public void run() {
                        core.page.setNeedFresh(1);
                        core.toastText(core.contextString(R.string.pasted));
                    }
                }, null);
            } else progressManager.canClose(null, null);
            threadPool.close();
            return pasted;
        } catch (Exception e) {
            threadPool.close();
            SDUtil.writeLog(e);
            return false;
        }
    }

    /**
     * Returns a preview in which keyboard chars give their value and all other chars give '*';
     * 'a', a picture, 'b' gives "a*b". Empty input returns "" without touching the clipboard.
     */
    public String copy(List<NCharBase> srcChars, final ControlCore core, final String toast, final Runnable showToast) throws IOException {
        if (srcChars.size() < 1) return "";
        MyThreadPool threadPool = new MyThreadPool();
        threadPool.open();
        BuildingProgressRound buildingProgress = (BuildingProgressRound) core.context.findViewById(R.id.buildingProgressRound);
        ProgressManager progressManager = new ProgressManager();
        progressManager.start(srcChars.size(), buildingProgress, threadPool);
        StringBuffer copy = new StringBuffer();
        File[] Maobis = getShear_MAOBI_File().listFiles();
        // Tops up the folder to at least one file per source char, e.g. 3 chars and 1 file creates
        // 2. The second listing then supplies Maobis[i] for the char at index i.
        int countof = srcChars.size() - Maobis.length;
        if (countof > 0) addStoreFileByMaobi(countof);
        Maobis = getShear_MAOBI_File().listFiles();
        for (int i = 0; i < srcChars.size(); i++) {
            NCharBase nchar = srcChars.get(i);
            if (nchar instanceof NCharMaobi2Pack) {
                NCharMaobi2Pack nMaobi2 = (NCharMaobi2Pack) nchar;
                NCharMaobi2Pack cloneMaobi = (NCharMaobi2Pack) nMaobi2.clone();
                final File outFile = Maobis[i];
                // The source is the note-folder file named by d plus ".maobi".
                final File inFile = new File(core.nnote.noteFolder(), cloneMaobi.getMaobi2().d + ".maobi");
                // The stored clone drops its core; paste sets it again.
                cloneMaobi.core = null;
                threadPool.execute(new Runnable() {
                    public void run() {
                        try {
                            FileUtil.copy(inFile, outFile);
                        } catch (Exception e) {
                            SDUtil.writeLog(e);
                        }
                    }
                });
                // Renames the stored clone to its clipboard file, which paste later reads from
                // shear_MAOBI.
                cloneMaobi.getMaobi2().setD(Maobis[i].getName());
                nchar = cloneMaobi;
            } else if (nchar instanceof NCharPicPack) {
                NCharPicPack nPic = (NCharPicPack) nchar.clone();
                final File inFile = nPic.flushCurFile();
                nPic.core = null;
                nchar = nPic;
                // The picture keeps its D name in shear_IMG, and an existing file is not copied
                // again.
                final File outFile = new File(getShear_IMG_File(), nPic.nCharPic.getD());
                if (!outFile.exists())
                    threadPool.execute(new Runnable() {
                        public void run() {
                            try {
                                FileUtil.copy(inFile, outFile);
                            } catch (Exception e) {
                                SDUtil.writeLog(e);
                            }
                        }
                    });
            } else {
                nchar = nchar.clone();
                ProgressManager.completeOne(progressManager);
            }
            chars.add(nchar);
            if (nchar instanceof NCharKeyboard2) copy.append(((NCharKeyboard2) nchar).getV());
            else copy.append('*');
        }
        // The first callback toasts the given text; showToast is passed on as the second.
        progressManager.canClose(new Runnable() {
            @Override
            public void run() {
                core.toastText(toast);
            }
        }, showToast);
        threadPool.close();
        return copy.toString();
    }

    /**
     * Empties the stored chars only; files in the clipboard folders are left in place.
     */
    public void clear() {
        chars.clear();
    }

    /**
     * Returns the shear_MAOBI folder under the note path and creates it if absent; returns null
     * when sdCardExist is false.
     */
    public File getShear_MAOBI_File() {
        File file = null;
        if (SDUtil.sdCardExist()) {
            file = new File(SDUtil.getNotePath(), "shear_MAOBI");
            if (!file.exists()) file.mkdir();
        }
        return file;
    }

    /**
     * Same as the maobi folder, but for shear_IMG, which holds picture files.
     */
    public File getShear_IMG_File() {
        File file = null;
        if (SDUtil.sdCardExist()) {
            file = new File(SDUtil.getNotePath(), "shear_IMG");
            if (!file.exists()) file.mkdir();
        }
        return file;
    }

}
