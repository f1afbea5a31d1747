/*
 * Stores one number or content rule as four string codes in the Filter table, and turns those
 * codes into a readable phrase for a list. The codes are kept as strings, not ints, so each
 * comparison below is against "0", "1" or "2".
 */
package com.prilavel.common;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A number or content filter rule edited in AddFilterActivity.
 */
@Table(name = "Filter")
public class Filter {
    //主键id
    @Column(name = "id", isId = true)
    private int id;

    //过滤对象：0号码，1内容
    @Column(name = "type")
    private String type;

    //条件：0起始于，1包含，2结束于
    @Column(name = "condition")
    private String condition;

    //比较的文本
    @Column(name = "content")
    private String content;

    //动作：0不转发，1仅转发
    @Column(name = "action")
    private String action;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    //列表中的规则描述，例如：号码 起始于 106 不转发
    @Override
    public String toString() {
        // Writing "0".equals(type) keeps a null code from throwing, and any code outside the
        // listed ones yields an empty name instead of an error.
        String typeName = "0".equals(type) ? "号码" : "1".equals(type) ? "内容" : "";
        String conditionName = "0".equals(condition) ? "起始于"
                : "1".equals(condition) ? "包含"
                : "2".equals(condition) ? "结束于" : "";
        String actionName = "0".equals(action) ? "不转发" : "1".equals(action) ? "仅转发" : "";
        // With type "0", condition "2", content "1234" and action "1", the result is "号码 结束于 1234
        // 仅转发". An unknown code leaves a double space, and a null content prints as "null".
        return typeName + " " + conditionName + " " + content + " " + actionName;
    }
}
