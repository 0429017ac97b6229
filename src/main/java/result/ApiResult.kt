package result

import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.util.PLError

/** A preference-link answer: the record, or the error. */
class ApiResult(val data: PLSubjectData?, val error: PLError?)
