package com.android.jckdcs.util

/**
 * 语言包结果，TextHookUtil 只保存当前的一份
 */
class LanguageResult
