/*
 * Keeps a per-directory cloud configuration in a JSON file named cloud.jason under the note path,
 * holding a last-modified time, a total-space figure and a new file name. Each constructor
 * resolves the directory; only when it exists does it point mFile at the config file and load it
 * through init, otherwise mFile stays null and the fields keep their defaults. Each setter updates
 * memory first, then serializes all three fields through CreateJSONObject and hands them to
 * MzFile.
 */
package com.android.mznote.cloud.data;

import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mznote.tool.JsonUtils;
import com.android.mznote.tool.MzFile;
import com.android.mznote.tool.RecordTrack;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalConfigure {
    private static final String LAST_MODIFIED_TIME = "lastmodified"; //最后修改时间
    private static final String TOTAL_SPACE = "total"; //空间总数
    private static final String NEW_NAME = "newname"; //新建文件名称

    private long mLastModified = 0;    //最后修改时间默认为1970年1月1日
    
    private long mTotal = 0; //空间总数
    private String mNewName = ""; //新建文件名

    private static final String FILE_NAME = "cloud.jason"; //云配置信息文件名

    private File mFile = null;
    private MzFile mFileOper = new MzFile();

    public LocalConfigure(String localPath) {
        // localPath is relative to the note directory, so "abc" resolves to the config file <note
        // path>/abc/cloud.jason.
        File localFile = new File(SDUtil.getNotePath().getPath() + File.separator + localPath);
        if (localFile.exists()) {
            mFile = new File(SDUtil.getNotePath().getPath() + File.separator + localPath
                    + File.separator + FILE_NAME);
            init();
        }
    }

    public LocalConfigure(File localFile) {
        if (localFile.exists()) {
            mFile = new File(localFile, FILE_NAME);
            init();
        }
    }

    private void init() {
        String json = mFileOper.OutputStreamFromFile(mFile);
        // Any text read is parsed with declared types; a null or empty read sets mLastModified to
        // 1 instead, so an existing directory with no stored config reports 1 rather than the
        // default 0.
        if (json != null && !json.equals("")) {
            Map<String, JsonUtils.TYPE> type = new HashMap<String, JsonUtils.TYPE>();
            type.put(LAST_MODIFIED_TIME, JsonUtils.TYPE.LONG); // 最后修改时间
            type.put(TOTAL_SPACE, JsonUtils.TYPE.LONG); // 空间总数配置信息
            type.put(NEW_NAME, JsonUtils.TYPE.STRING); // 新建文件名

            Map<String, Object> result = JsonUtils.parseJSON(json, type);
            // An empty result leaves all three fields at their defaults.
            if (result != null && result.size() > 0) {
                // Both long keys are read without a null check, unlike NEW_NAME, so a result map
                // that lacks either one throws here.
                mLastModified = Long.parseLong(result.get(LAST_MODIFIED_TIME).toString());
                mTotal = Long.parseLong(result.get(TOTAL_SPACE).toString());
                
                Object name = result.get(NEW_NAME);
                if(name != null)
                    mNewName = name.toString();
            }
        }else{
            mLastModified = 1;
        }
    }

    /*
     * 参数：最后修改时间，毫秒数
     */
    public void setLastModified(long lastModified) {
        mLastModified = lastModified;

        String jsonString = CreateJSONObject();
        if (jsonString != null) {
            // getBytes uses the platform default charset; a null from CreateJSONObject skips the
            // write.
            InputStream stream = new ByteArrayInputStream(jsonString.toString().getBytes());
            mFileOper.InputStreamToFile(stream, mFile, false);
        }
    }
    
    /*
     * 获取最后修改时间，毫秒数
     */
    public long getLastModified() {
        return mLastModified;
    }
    
    public void setNewName(String name) {
        mNewName = name;

        String jsonString = CreateJSONObject();
        if (jsonString != null) {
            InputStream stream = new ByteArrayInputStream(jsonString.toString().getBytes());
            mFileOper.InputStreamToFile(stream, mFile, false);
        }
    }
    
    /**
     * Sets both values and writes the file once, where calling setLastModified and then setNewName
     * would write it twice.
     */
    public void setPara(long lastModified,String name){
        mLastModified = lastModified;
        mNewName = name;

        String jsonString = CreateJSONObject();
        if (jsonString != null) {
            InputStream stream = new ByteArrayInputStream(jsonString.toString().getBytes());
            mFileOper.InputStreamToFile(stream, mFile, false);
        }
    }
    
    public String getNewName() {
        return mNewName;
    }
    

    private String CreateJSONObject()
    {
        JSONObject JsonObj = new JSONObject();
        try {
            JsonObj.put(LAST_MODIFIED_TIME, mLastModified);
            // Only init assigns mTotal, so the value read from the file is written back unchanged.
            JsonObj.put(TOTAL_SPACE, mTotal);
            JsonObj.put(NEW_NAME, mNewName);

        } catch (JSONException e) {
            RecordTrack.d("CreateJSONObject catch:"+e.getMessage());
            // Returning null makes each setter skip the write but keep the new value in memory.
            return null;
        }
        return JsonObj.toString();
    }
}
