package app.resources.ui;

import emo.system.AppConstants;

/**
 * Trial mode notice string constants
 */
public interface TrialNoticeStrings {

    // Upgrade notice for the trial version; AppConstants.getString(9) supplies the product name
    String trialUpgradeNotice = new StringBuilder("\u611f\u8c22\u60a8\u4f7f\u7528").append(AppConstants.getString(9))
            .append("\uff01\u5347\u7ea7\u540e\uff0c\u60a8\u7684\u8bd5\u7528\u7248\u5c06\u53d8\u6210\u6b63\u5f0f\u7248\u3002\u5347\u7ea7\u65f6\uff0c\u9700\u8981\u4ea7\u54c1\u7684 CD Key\uff0c\u8bf7\u60a8\u5728\u4ee5\u4e0b\u65b9\u683c\u4e2d\u8f93\u5165\u4ea7\u54c1\u7684 CD Key\u3002\u5982\u679c\u60a8\u6ca1\u6709\u4ea7\u54c1\u7684 CD Key\uff0c\u70b9\u51fb\u201c\u7f51\u4e0a\u8d2d\u4e70\u201d\u6309\u94ae\uff0c\u5c06\u8fdb\u5165")
            .append("Sampleware")
            .append(" \u7f51\u7ad9\u8d2d\u4e70\u7f51\u9875\uff0c\u60a8\u53ef\u83b7\u5f97\u4ea7\u54c1\u7684 CD Key\u3002")
            .toString();

}
