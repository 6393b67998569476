/*
 * Top-level helpers that create files along with their parent folders, copy single files or whole
 * folder trees, unpack zip streams into a folder, and download a URL into a file. Folder copying
 * relies on getAllFileInDirectory to flatten a tree into its regular files. The path-based
 * overloads go through createFile first, so a missing source is created empty instead of failing.
 * Downloads run as a GlobalScope coroutine that streams the response to disk on
 * Dispatchers.Default and posts onStart, onProgress, onEnd or onException to the listener on the
 * main dispatcher.
 */
package com.obvavo.watermelon.util

import com.project.watermelon.kotlin.R
import com.obvavo.watermelon.listener.IFileDownloadListener
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 创建文件，如果它的父文件不存在就创建父文件
 * @param fileName
 * @return build file
 */
fun createFile(fileName: String): File {
    // An existing file is returned as it is; only a missing one gets its parent folders and an
    // empty file created.
    val file = File(fileName)
    if (!file.exists()) {
        val parentFile = file.parentFile
        if (null != parentFile && !parentFile.exists()) {
            parentFile.mkdirs()
        }
        file.createNewFile()
    }
    return file
}

/**
 * 复制一个文件
 * @param file
 * @param newPath
 */
fun copyFile(file: File, newPath: String) {
    file.copyTo(File(newPath), true)
}

/**
 * 复制一个文件
 * @param path
 * @param newPath
 */
fun copyFile(path: String, newPath: String) {
    // Because the source passes through createFile, a missing source path yields an empty copy at
    // newPath instead of an error.
    createFile(path).copyTo(File(newPath), true)
}

/**
 * 复制文件夹
 * @param file
 * @param newPath
 */
fun copyDirectory(file: File, newPath: String) {
    // Each file's target is its absolute path with the source folder's path swapped for newPath,
    // so copying /a/b to /x sends /a/b/c/d.txt to /x/c/d.txt. Empty folders are not reproduced,
    // since only regular files are listed.
    getAllFileInDirectory(file).forEach {
        it.copyTo(
            File(it.absolutePath.replace(file.absolutePath, newPath)),
            true
        )
    }
}

/**
 * 复制文件夹
 * @param path
 * @param newPath
 */
fun copyDirectory(path: String, newPath: String) {
    val file = createFile(path)
    getAllFileInDirectory(file).forEach {
        it.copyTo(
            File(it.absolutePath.replace(file.absolutePath, newPath)),
            true
        )
    }
}

/**
 * 解压文件
 * @param fromFile
 * @param newPath
 */
fun unPackZip(fromFile: File, newPath: String) {
    unPackZip(FileInputStream(fromFile), newPath)
}

/**
 * 解压文件
 * @param fromPath
 * @param newPath
 */
fun unPackZip(fromPath: String, newPath: String) {
    val file: File = createFile(fromPath)
    unPackZip(FileInputStream(file), newPath)
}

/**
 * 解压文件
 * @param inputStream
 * @param newPath
 */
fun unPackZip(inputStream: InputStream, newPath: String) {
    val zipInputStream = ZipInputStream(inputStream)
    var zipEntry: ZipEntry? = null
    // nextEntry returns null after the last entry, which ends the loop.
    while (zipInputStream.nextEntry.also { zipEntry = it } != null) {
        val entryName = zipEntry?.name!!
        // 跳过会解压到目标目录之外的条目
        val isInside = File(newPath + File.separator + entryName).canonicalPath
            .startsWith(File(newPath).canonicalPath + File.separator)
        // Directory entries are skipped; their folders appear when createFile builds the parents
        // of files inside them. For example, with newPath /out the entry ../x resolves to /x,
        // which lacks the /out/ prefix, so it is not written.
        if (!zipEntry?.isDirectory!! && isInside) {
            val file: File = createFile(newPath + File.separator + entryName)
            val fileOutputStream = FileOutputStream(file)
            var read: Int
            val buffer = ByteArray(1024)
            // read on a ZipInputStream returns -1 at the end of the current entry, so this loop
            // copies only that entry.
            while (zipInputStream.read(buffer).also { read = it } != -1) {
                fileOutputStream.write(buffer, 0, read)
                fileOutputStream.flush()
            }
            fileOutputStream.close()
        }
        zipInputStream.closeEntry()
    }
    // Closing the zip stream also closes the stream passed in.
    zipInputStream.close()
}

/**
 * 获取所有文件
 * @param file
 * @return
 */
fun getAllFileInDirectory(file: File): List<File> {
    // Recurses depth first and collects regular files only; a missing path gives an empty list and
    // a plain file gives a one-item list.
    val files: MutableList<File> = ArrayList()
    if (file.exists()) {
        if (file.isFile) {
            files.add(file)
        } else if (file.isDirectory) {
            for (listFile: File in file.listFiles()) {
                files.addAll(getAllFileInDirectory(listFile))
            }
        }
    }
    return files
}

/**
 * 写文件到磁盘
 * @param url
 * @param file
 */
fun writeFile2Disk(
    url: String,
    file: String,
    isStart: Boolean = true,
    fileDownloadCallBack: IFileDownloadListener
): Job {
    return writeFile2Disk(url, createFile(file), isStart, fileDownloadCallBack)
}

/**
 * When isStart is false the Job is created LAZY and does nothing until the caller starts it. The
 * work moves to Dispatchers.Default so the blocking network and file I/O stay off the caller's
 * thread.
 */
fun writeFile2Disk(
    url: String,
    file: File,
    isStart: Boolean = true,
    fileDownloadCallBack: IFileDownloadListener
): Job {
    return GlobalScope.launch(
        context = Dispatchers.Unconfined, //作用域
        start = if (isStart) CoroutineStart.DEFAULT else CoroutineStart.LAZY  //是否立即开始
    ) {
        withContext(Dispatchers.Default) {
            if (!file.exists()) {
                createFile(file.absolutePath)
            }
            var inputStream: InputStream? = null
            var out: OutputStream? = null
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                // contentLength comes from the response header and is the denominator for
                // progress.
                val contentLength = connection.contentLength.toLong()
                inputStream = connection.inputStream
                out = FileOutputStream(file)
                val buffer = ByteArray(1024)
                var len = 0
                var currentLenght = 0L
                var progress = 0L
                // The disposable is handed to the listener in onStart, and its isCancel flag is
                // checked before each chunk is written.
                val disposable =
                    Disposable(
                        contentLength,
                        file,
                        false
                    )
                GlobalScope.launch(context = Dispatchers.Main) {
                    fileDownloadCallBack.onStart(disposable)
                }.start()
                while ((inputStream.read(buffer).also {
                        currentLenght += it
                        len = it
                    }) != -1) {
                    //                    这里进行一些检查，如果需要结束了，那么停止当前协程等操作
                    if (disposable.isCancel) {
                        // Cancelling is reported by throwing, which the catch below turns into an
                        // onException callback.
                        throw NullPointerException(
                            XUtils.context.getString(R.string.file_download_error)
                        )
                    }
                    if (disposable.isCancel) {
                        break
                    }
                    out.write(buffer, 0, len)
                    out.flush()
                    //                    更新进度
                    progress =
                        (currentLenght.toFloat() / contentLength.toFloat() * 100).toLong()
                    GlobalScope.launch(context = Dispatchers.Main) {
                        fileDownloadCallBack.onProgress(progress)
                    }.start()
                }
                GlobalScope.launch(context = Dispatchers.Main) {
                    fileDownloadCallBack.onEnd()
                }.start()
            } catch (e: Exception) {
                GlobalScope.launch(context = Dispatchers.Main) {
                    fileDownloadCallBack.onException(e)
                }.start()
            } finally {
                // The streams are closed on every path, including after a cancel or a failure.
                inputStream?.close()
                out?.close()
            }
        }
    }
}

/**
 * Starts the download immediately instead of lazily.
 */
fun writeFile2Disk(
    url: String,
    file: File,
    fileDownloadCallBack: IFileDownloadListener
): Job {
    return writeFile2Disk(url, file, true, fileDownloadCallBack)
}

/**
 * Takes a path, creates the file through the String overload and starts the download immediately.
 */
fun writeFile2Disk(
    url: String,
    file: String,
    fileDownloadCallBack: IFileDownloadListener
): Job {
    return writeFile2Disk(url, file, true, fileDownloadCallBack)
}
