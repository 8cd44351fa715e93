package androidx.databinding;

/**
 * The app-level mapper that DataBindingUtil instantiates; it hands over to the user module's
 * mapper (and, through it, to the base adapters).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.galbedex.userlib.DataBinderMapperImpl());
    }
}
