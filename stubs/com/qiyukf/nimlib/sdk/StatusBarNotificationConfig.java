// Stand-in for the Qiyu customer-service SDK (not served): notification settings (defaults only).
package com.qiyukf.nimlib.sdk;

public class StatusBarNotificationConfig {
}
