/*
 * Keeps an AppConfig as JSON in json/app_config.json under the app's external cache directory.
 * Gson reads it back on the calling thread and a single background thread writes it. loadConfig
 * never returns null: a null context, a missing cache directory, an empty file or any read or
 * parse failure all give a new AppConfig. saveConfig creates the json directory if needed,
 * serializes on the caller and queues a ConfigWriter on WRITER. Because the write is asynchronous,
 * a load made right after a save may still see the older file.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import cn.ralnovan.task.user.data.AppConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地缓存配置类
 */

public class AppConfigStore {
    /**
     * Created lazily by getInstance; the field is volatile so the double-checked lock there hands
     * other threads a fully built object, and the second null check inside the lock stops two
     * racing callers from each building one.
     */
    public static volatile AppConfigStore instance;

    /**
     * One thread serves the whole process, so queued saves run one at a time in submission order;
     * nothing in this class shuts it down.
     */
    public static final ExecutorService WRITER = Executors.newSingleThreadExecutor();

    public static AppConfigStore getInstance() {
        if (instance == null) {
            synchronized (AppConfigStore.class) {
                if (instance == null) {
                    instance = new AppConfigStore();
                }
            }
        }
        return instance;
    }

    /**
     * 读取本地config缓存
     */
    public AppConfig loadConfig(Context context) {
        // Without external cache storage (getExternalCacheDir gives null) there is no file to read.
        if (context == null || context.getExternalCacheDir() == null) {
            return new AppConfig();
        }
        // Same path that saveConfig writes to, so the two must change together.
        String path = context.getExternalCacheDir().getAbsolutePath() + "/json/app_config.json";
        String str = "";
        StringBuffer buffer = new StringBuffer();
        BufferedReader reader = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(path);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            reader = new BufferedReader(inputStreamReader);
            // readLine drops line breaks, so a multi-line file is joined into one string; JSON
            // still parses because whitespace between tokens is optional and string values cannot
            // hold raw newlines.
            while ((str = reader.readLine()) != null) {
                buffer.append(str);
            }
            str = buffer.toString();
            // An empty file skips parsing and falls through to the default at the end.
            if (!TextUtils.isEmpty(str)) {
                Gson gson = new Gson();
                // Malformed JSON throws a JsonSyntaxException, a RuntimeException caught by the
                // Throwable clause, so the caller gets a default AppConfig instead.
                return gson.fromJson(str, new TypeToken<AppConfig>() {
                }.getType());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Closing the reader closes the streams under it, on every path.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached after an empty file or any caught failure, including a missing file, where the
        // FileInputStream constructor throws FileNotFoundException.
        return new AppConfig();
    }

    public void saveConfig(Context context, AppConfig config) {
        // A null context or config, or no external cache directory, drops the save silently and
        // queues nothing.
        if (context == null || config == null || context.getExternalCacheDir() == null) {
            return;
        }
        String path = context.getExternalCacheDir().getAbsolutePath() + "/json/app_config.json";
        String jsonDirPath = context.getExternalCacheDir().getAbsolutePath() + "/json/";
        try {
            File jsonDir = new File(jsonDirPath);
            // The result of mkdirs is not checked; if the directory is still missing, the
            // FileOutputStream in ConfigWriter throws and that writer only prints the trace.
            if (!jsonDir.exists()) {
                jsonDir.mkdirs();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Runs in finally so the write is attempted even if mkdirs threw; serialization
            // happens on the calling thread, and only the disk write is moved off it, to one
            // writer thread that takes the saves in turn.
            WRITER.execute(new ConfigWriter(path, new Gson().toJson(config)));
        }
    }

    /**
     * Runs one save on WRITER, so two quick saves are written one after the other, in order.
     */
    public class ConfigWriter extends Thread {
        public String path;
        /**
         * json is a snapshot serialized before queuing, so later changes to the AppConfig object
         * do not reach this write.
         */
        public String json;

        public ConfigWriter(String path, String json) {
            this.path = path;
            this.json = json;
        }

        @Override
        public void run() {
            // This Thread has no Runnable target, so super.run does nothing; WRITER runs the
            // instance as a plain Runnable.
            super.run();
            // Null or empty json writes nothing and leaves any existing file untouched.
            if (TextUtils.isEmpty(json)) {
                return;
            }
            BufferedWriter writer = null;
            try {
                File file = new File(path);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Append is false, so older content is truncated and replaced. Without a charset
                // the writer uses the platform default, which is UTF-8 on Android, matching the
                // UTF-8 reader in loadConfig.
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false)));
                writer.write(json);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        // close flushes the buffered text; without it the file could stay empty or
                        // partial.
                        writer.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
