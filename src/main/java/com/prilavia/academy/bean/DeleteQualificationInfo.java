package com.prilavia.academy.bean;

/**
 * The answer to deleting a qualification certificate. The screen only checks that it parsed.
 */
public class DeleteQualificationInfo {
}
