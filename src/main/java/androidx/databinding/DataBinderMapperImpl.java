package androidx.databinding;

/**
 * The mapper that DataBindingUtil creates. The data-binding compiler would generate it; with no
 * compiler in this build it is written here and hands every lookup on to the app's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.jaldavia.app.DataBinderMapperImpl());
  }
}
