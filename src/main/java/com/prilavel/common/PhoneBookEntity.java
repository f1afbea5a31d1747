package com.prilavel.common;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Lombok generates getters, setters, equals and hashCode over both fields; equality compares name
 * and number.
 */
@Data
@AllArgsConstructor
public class PhoneBookEntity {
    private String name;
    private String phoneNumber;
}
