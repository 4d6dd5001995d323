/*
 * Lists five help topics; declaration order fixes each constant's ordinal.
 */
package com.dortedex.bwc

enum class HelpTopic {
    DAILY_USE,
    USER_GUIDE,
    PRIVACY_POLICY,
    REPORT_A_PROBLEM,
    DEBUG
}
