package com.lanritor.fileexplorer;

/**
 * SelectionInfo
 *
 * Description：to store the infomation about the file
 *
 */
interface ISelectionInfo<T> {
}
