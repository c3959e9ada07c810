package com.ixtanex.kangarooread.utils.webview.entity

/**
 * JS bridge answer with no content; serialised as {}.
 */
class AppEmptyBean
