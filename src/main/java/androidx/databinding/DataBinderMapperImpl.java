package androidx.databinding;

/**
 * DataBindingUtil does "new androidx.databinding.DataBinderMapperImpl()": the data binding
 * compiler normally generates this class in the app. Hand-written here; it adds the app's mapper
 * (the first commit's com.lorvavik.jx.module.student.DataBinderMapperImpl), which brings in the
 * base adapters' mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    /**
     * Stays package-private with no arguments: DataBindingUtil, in this same package, constructs
     * it directly.
     */
    DataBinderMapperImpl() {
        addMapper(new com.lorvavik.jx.module.student.DataBinderMapperImpl());
    }
}
