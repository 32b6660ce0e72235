/*
 * Classifies files by their lowercased extension, either as supported or not, or as a readable
 * type name. "Opening" a file here only prints its path. Both classifiers extract the extension
 * the same way and share no state. Every extension that isFileSupported accepts also has its own
 * description in getFileTypeDescription, and every other extension is described as "Unknown File
 * Type".
 */
package utils

/**
 * Android implementation of file opener
 * Only logs the file path
 */
fun openFile(filePath: String) {
    // Nothing is launched. The path is only written to standard output, so callers get no result
    // or error back.
    println("Opening file on Android: $filePath")
}

/**
 * Check if a file type is supported for opening
 */
fun isFileSupported(filePath: String): Boolean {
    // The extension is the text after the last dot, matched without regard to case. For example,
    // "Photo.JPG" gives "jpg" and "a.tar.gz" gives "gz". A name with no dot, such as "README",
    // gives "". A path like "dir.v2/file" gives "v2/file", which matches nothing.
    val extension = filePath.lowercase().substringAfterLast('.', "")
    // "js", "css", "html" and "xml" appear in both the web and code groups. The first matching
    // branch wins, and both return true, so the result is the same either way.
    return when (extension) {
        // Documents
        "pdf", "doc", "docx", "txt", "rtf", "odt", "ods", "odp", "md" -> true
        // Images
        "jpg", "jpeg", "png", "gif", "bmp", "webp", "svg", "tiff" -> true
        // Vector and print formats
        "ai", "eps", "ps" -> true
        // Audio
        "mp3", "wav", "aac", "ogg", "flac", "wma" -> true
        // Video
        "mp4", "avi", "mkv", "mov", "wmv", "flv", "webm" -> true
        // Archives
        "zip", "rar", "7z", "tar", "gz" -> true
        // Web files
        "html", "htm", "css", "js", "json", "xml" -> true
        // Code files
        "kt", "java", "py", "js", "css", "html", "xml" -> true
        // Spreadsheets
        "xls", "xlsx", "csv" -> true
        // Presentations
        "ppt", "pptx" -> true
        else -> false
    }
}

/**
 * Get a human-readable description of the file type
 */
fun getFileTypeDescription(filePath: String): String {
    // This uses the same extraction as isFileSupported, so "Report.PDF" gives "PDF Document", and
    // an empty or unlisted extension falls through to "Unknown File Type".
    val extension = filePath.lowercase().substringAfterLast('.', "")
    return when (extension) {
        "pdf" -> "PDF Document"
        "doc", "docx" -> "Microsoft Word Document"
        "txt" -> "Text Document"
        "rtf" -> "Rich Text Document"
        "odt" -> "OpenDocument Text"
        "ods" -> "OpenDocument Spreadsheet"
        "odp" -> "OpenDocument Presentation"
        "xls", "xlsx" -> "Microsoft Excel Spreadsheet"
        "ppt", "pptx" -> "Microsoft PowerPoint Presentation"
        "csv" -> "CSV Spreadsheet"
        "jpg", "jpeg" -> "JPEG Image"
        "png" -> "PNG Image"
        "gif" -> "GIF Image"
        "bmp" -> "Bitmap Image"
        "webp" -> "WebP Image"
        "svg" -> "Scalable Vector Graphics"
        "mp3" -> "MP3 Audio"
        "wav" -> "WAV Audio"
        "aac" -> "AAC Audio"
        "ogg" -> "OGG Audio"
        "flac" -> "FLAC Audio"
        "wma" -> "WMA Audio"
        "mp4" -> "MP4 Video"
        "avi" -> "AVI Video"
        "mkv" -> "MKV Video"
        "mov" -> "MOV Video"
        "wmv" -> "WMV Video"
        "flv" -> "FLV Video"
        "webm" -> "WebM Video"
        "zip" -> "ZIP Archive"
        "rar" -> "RAR Archive"
        "7z" -> "7-Zip Archive"
        "tar" -> "TAR Archive"
        "gz" -> "GZIP Archive"
        "html", "htm" -> "HTML Document"
        "css" -> "CSS Stylesheet"
        "js" -> "JavaScript Source Code"
        "json" -> "JSON Document"
        "xml" -> "XML Document"
        "py" -> "Python Source Code"
        "md" -> "Markdown Document"
        "ai" -> "Adobe Illustrator Document"
        "eps" -> "Encapsulated PostScript"
        "ps" -> "PostScript Document"
        "tiff" -> "TIFF Image"
        "java" -> "Java Source Code"
        "kt" -> "Kotlin Source Code"
        else -> "Unknown File Type"
    }
}
