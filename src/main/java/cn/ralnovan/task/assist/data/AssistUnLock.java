package cn.ralnovan.task.assist.data;

/**
 * 助手解锁结果; 非空即成功, 字段不被读取
 */
public class AssistUnLock {
}
