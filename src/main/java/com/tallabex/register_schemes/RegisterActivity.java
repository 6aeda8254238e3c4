/*
 * Receives a shared (SEND) or opened (VIEW) file and resolves its URI to a File. It rejects files
 * inside the app's own data directory and unreadable files, then copies or renames the file. It
 * publishes the result map through FileUtils, starts the app's launcher activity and finishes on
 * success. Each result map holds filePath, fileName and fileSource, or only an error key.
 */
package com.tallabex.register_schemes;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        determineFileSource(getIntent());
        // Processing runs before publishing because the stored map and the callback receive
        // exactly this map, error-only maps included.
        Map<String, String> jsonMap = handleFileProcessing(getIntent());
        handleCallbackAndNavigation(jsonMap);
    }

    /**
     * Classifies the intent as SEND with a stream extra, VIEW with a data URI, or anything else.
     */
    private String determineFileSource(Intent intent) {
        if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.hasExtra(Intent.EXTRA_STREAM)) {
            return "Third-party";
        } else if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            return "file";
        }
        return "other";
    }

    private Map<String, String> handleFileProcessing(Intent intent) {
        Map<String, String> resultMap = new HashMap<>();
        // SEND intents carry the file as the EXTRA_STREAM parcelable; every other action,
        // including VIEW, uses the intent's data URI.
        Uri uri = Intent.ACTION_SEND.equals(intent.getAction())
                ? intent.getParcelableExtra(Intent.EXTRA_STREAM) : intent.getData();

        // Error results carry no filePath key, which is what the module tests before handing a
        // result to script.
        if (uri == null) {
            System.out.println("无效的文件URI");
            resultMap.put("error", "invalidURI");
            return resultMap;
        }


        File file = UriUtils.uri2File(uri);

        if (file == null) {
            System.out.println("无法获取文件");
            resultMap.put("error", "unableGetFile");
            return resultMap;
        }

        // The private-directory check runs only for URIs with the file scheme.
        if ("file".equals(uri.getScheme()) && isInAppStorage(file)) {
            System.out.println("文件位于应用私有目录");
            resultMap.put("error", "notAllowRead");
            return resultMap;
        }

        if (!isFileAccessible(file)) {
            System.out.println("文件不可访问");
            resultMap.put("error", "notAllowRead");
            return resultMap;
        }

        String fileName = file.getName();
        Map<String, String> subData;
        // A name containing a dot is treated as a document and copied; a dotless name is renamed
        // in place from the URI's last segment.
        if (fileName.contains(".")) {
            subData = handleNormalFile(file, fileName);
        } else {
            subData = handleOtherFile(file, uri);
        }
        // fileName comes from the final filePath, so after a successful rename it is the new name.
        // Both handlers always set filePath.
        subData.put("fileName", new File(subData.get("filePath")).getName());

        return subData;
    }

    /**
     * Beyond exists and canRead, one byte is read to confirm the file opens; an empty file reads
     * -1 and counts as inaccessible.
     */
    private boolean isFileAccessible(File file) {
        if (!file.exists()) {
            System.out.println("文件不存在");
            return false;
        }

        if (!file.canRead()) {
            System.out.println("文件不可读");
            return false;
        }

        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] buffer = new byte[1];
            return fis.read(buffer) != -1;
        } catch (Exception e) {
            System.out.println("文件读取测试失败: " + e.getMessage());
            return false;
        }
    }

    private boolean isInAppStorage(File file) {
        try {
            // The trailing separator stops a sibling such as /data/data/app.x from matching
            // /data/data/app. Canonical paths resolve links and .. first; if that fails, the file
            // is treated as private.
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dataDir);
        } catch (IOException e) {
            return true;
        }
    }

    private Map<String, String> handleOtherFile(File file, Uri fileUri) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("fileSource", "OtherFile"); // 设置文件来源为其他文件
        String fileName = fileUri.toString().split("/")[fileUri.toString().split("/").length - 1];
        String newFilePath = file.getParent() + "/" + fileName;

        if (!isPlainFileName(fileName) || newFilePath.equals(file.getPath())) {
            dataMap.put("filePath", file.getPath());
            return dataMap;
        }

        // Any file already at the target path is deleted so the rename can take its place.
        if (com.blankj.utilcode.util.FileUtils.isFileExists(newFilePath)) {
            com.blankj.utilcode.util.FileUtils.delete(new File(newFilePath));
        }

        if (com.blankj.utilcode.util.FileUtils.rename(file, fileName)) {
            dataMap.put("filePath", newFilePath);
        } else {
            dataMap.put("filePath", file.getPath());
        }

        return dataMap;
    }

    /**
     * Copies the file under the same name into the app's external files directory, overwriting an
     * existing copy. On any IOException, including an oversized file or an unplain name, it keeps
     * the source path and adds error copyFail.
     */
    private Map<String, String> handleNormalFile(File file, String fileName) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("fileSource", "DocFile"); // 设置文件来源为普通文档
        File outDir = getExternalFilesDir(null);
        File outFile = new File(outDir, fileName);

        try {
            if (!isPlainFileName(fileName)) {
                throw new IOException("无效的文件名: " + fileName);
            }
            copyFile(file, outFile);
            dataMap.put("filePath", outFile.getPath());
        } catch (IOException e) {
            System.out.println(e);
            dataMap.put("filePath", file.getPath());
            dataMap.put("error", "copyFail");
        }

        return dataMap;
    }


    /**
     * Accepts only a single path component, so new File(dir, name) stays a direct child of dir.
     * Null, empty, . and .., and any slash, backslash or NUL are rejected.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty()
                && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

    private void copyFile(File inputFile, File outputFile) throws IOException {
        // 检查文件大小限制：20MB -> 20 * 1024 * 1024 bytes
        long MAX_FILE_SIZE = 20 * 1024 * 1024;
        // 20 * 1024 * 1024 = 20,971,520 bytes; a file of exactly that length still passes, since
        // the test is strictly greater.
        if (inputFile.length() > MAX_FILE_SIZE) {
            System.out.println("文件太大，超过20MB限制");
            throw new IOException("文件太大，超过20MB限制");
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(inputFile);
            fos = new FileOutputStream(outputFile);
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, bytesRead);
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Stores the map for later render calls, then notifies any waiting callback, then brings the
     * app forward. The activity finishes only when that launch succeeded.
     */
    private void handleCallbackAndNavigation(Map<String, String> fileMap) {
        FileUtils.fileMap = fileMap;
        FileUtils.performOperationWithCallback(fileMap);
        String packageName = AppUtils.getAppPackageName();
        if(openTargetApp(packageName)){
            ActivityUtils.finishActivity(this);
        }
    }

    /**
     * Resolves the launcher activity of the package and starts it. It returns false for an empty
     * name, no match, or a start failure.
     */
    private boolean openTargetApp(String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);

        List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfoList.isEmpty()) {
            System.out.println("找不到目标应用：" + packageName);
            return false;
        }

        // Only the first launcher match is used when several exist.
        ResolveInfo resolveInfo = resolveInfoList.get(0);
        ComponentName cn = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
        intent.setComponent(cn);

        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
