/*
 * Converts a DataType to and from its enum name for a greenDAO column.
 */
package com.alrevia.utils.db;

import com.alrevia.data.DataType;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores a DataType by its name.
 */
public class DataTypeConverter implements PropertyConverter<DataType, String> {

    @Override
    public DataType convertToEntityProperty(String databaseValue) {
        // valueOf throws IllegalArgumentException for a name that is not one of the six constants,
        // and NullPointerException for null.
        return DataType.valueOf(databaseValue);
    }

    @Override
    public String convertToDatabaseValue(DataType entityProperty) {
        return entityProperty.name();
    }
}
