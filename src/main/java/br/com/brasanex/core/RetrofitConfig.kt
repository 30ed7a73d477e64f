/*
 * Holds one Retrofit instance, built when a RetrofitConfig is constructed with a logging OkHttp
 * client and a Gson converter, and hands out typed service interfaces from it. Each accessor calls
 * retrofit.create every time it is invoked, so callers get a fresh proxy on each call, while all
 * proxies share the same client, base URL and converter. A request made through any returned
 * interface has its body converted by Gson and passes through the logging interceptor. Separate
 * RetrofitConfig instances build separate clients, so they do not share connection pools.
 */
package br.com.brasanex.core

import br.com.brasanex.model.services.AccountBank
import br.com.brasanex.model.services.Avatar
import br.com.brasanex.model.services.Banks
import br.com.brasanex.model.services.Cities
import br.com.brasanex.model.services.City
import br.com.brasanex.model.services.CurrentPrestador
import br.com.brasanex.model.services.DocumentsImage
import br.com.brasanex.model.services.EmailCpf
import br.com.brasanex.model.services.EmailUsable
import br.com.brasanex.model.services.Finance
import br.com.brasanex.model.services.Form
import br.com.brasanex.model.services.Geoloc
import br.com.brasanex.model.services.GetService
import br.com.brasanex.model.services.HttpConnect
import br.com.brasanex.model.services.InviteCode
import br.com.brasanex.model.services.Joker
import br.com.brasanex.model.services.JokerServices
import br.com.brasanex.model.services.Login
import br.com.brasanex.model.services.NewServices
import br.com.brasanex.model.services.NoResponse
import br.com.brasanex.model.services.PaymentFee
import br.com.brasanex.model.services.Payments
import br.com.brasanex.model.services.PriceCity
import br.com.brasanex.model.services.QuitJoker
import br.com.brasanex.model.services.RegisterPrestador
import br.com.brasanex.model.services.ResponseToken
import br.com.brasanex.model.services.Review
import br.com.brasanex.model.services.Score
import br.com.brasanex.model.services.States
import br.com.brasanex.model.services.Units
import br.com.brasanex.model.services.ValidateCode
import br.com.brasanex.model.services.ValidateServiceDash
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitConfig {
    /**
     * Assigned in init, so it can be a non-null var without lateinit; being private, only this
     * class could reassign it, and it does not.
     */
    private var retrofit: Retrofit
    init {
        // BASIC level writes only the request and response lines to the log, so the passwords,
        // personal data and bank details that the login, registration and bank account calls send
        // and receive in their bodies stay out of it.
        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BASIC

        // The builder stays unbuilt so the interceptor can be added before build() runs in the
        // Retrofit chain below.
        val client = OkHttpClient.Builder()
        // As an application interceptor it logs once per call, not once per redirect or retry.
        client.addInterceptor(interceptor)

        // Retrofit rejects a base URL whose path does not end in a slash. Endpoint paths declared
        // without a leading slash resolve under the prestador segment; a leading slash would
        // resolve from the host root instead. The system property api.url, when set, replaces it.
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("api.url") ?: "https://develop.service.example/prestador/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(client.build())
            .build()
        // The local val shadows the property, so the this. prefix is needed to store it.
        this.retrofit = retrofit
    }

    /**
     * Retrofit.create checks that the type is an interface and returns a proxy; errors in a
     * method's annotations surface when that method is first called.
     */
    fun httpConnect(): HttpConnect = retrofit.create(HttpConnect::class.java)

    fun getLogin(): Login = retrofit.create(Login::class.java)
    fun getNewServices(): NewServices = retrofit.create(NewServices::class.java)
    fun getService(): GetService = retrofit.create(GetService::class.java)
    fun noResponse(): NoResponse = retrofit.create(NoResponse::class.java)
    fun getUsableCities(): Cities = retrofit.create(Cities::class.java)
    fun getStates(): States = retrofit.create(States::class.java)
    fun getForms(): Form = retrofit.create(Form::class.java)
    fun getUnits(): Units = retrofit.create(Units::class.java)
    fun getBanks(): Banks = retrofit.create(Banks::class.java)
    fun getCurrentPrestador(): CurrentPrestador = retrofit.create(CurrentPrestador::class.java)
    fun checkEmailCpf() : EmailCpf = retrofit.create(EmailCpf::class.java)
    /**
     * Accessor names do not always echo their interface: this one returns the ResponseToken
     * service.
     */
    fun sendPasswordCode() : ResponseToken = retrofit.create(ResponseToken::class.java)
    /**
     * Named exactly like the interface it returns; in the return type the name still resolves to
     * the imported interface.
     */
    fun ValidateCode() : ValidateCode = retrofit.create(ValidateCode::class.java)
    fun ValidateServiceDash() : ValidateServiceDash = retrofit.create(ValidateServiceDash::class.java)
    fun checkEmail() : EmailUsable = retrofit.create(EmailUsable::class.java)
    fun checkInviteCode() : InviteCode = retrofit.create(InviteCode::class.java)
    fun registerPrestador() : RegisterPrestador = retrofit.create(RegisterPrestador::class.java)
    fun setGeolocAddress() : Geoloc = retrofit.create(Geoloc::class.java)
    fun getCityPrice() : PriceCity = retrofit.create(PriceCity::class.java)
    /**
     * Calling these set accessors sends nothing; a request happens only when a method of the
     * returned interface is invoked and its call is executed.
     */
    fun setAvatar() : Avatar = retrofit.create(Avatar::class.java)
    fun setBankAccount() : AccountBank = retrofit.create(AccountBank::class.java)
    fun setAllDocumentsImage() : DocumentsImage = retrofit.create(DocumentsImage::class.java)
    fun setCity() : City = retrofit.create(City::class.java)
    fun enterJokerPool() : Joker = retrofit.create(Joker::class.java)
    fun quitJokerPool() : QuitJoker = retrofit.create(QuitJoker::class.java)
    fun getScore() : Score = retrofit.create(Score::class.java)
    fun getJokerServices() : JokerServices = retrofit.create(JokerServices::class.java)
    fun getReview() : Review = retrofit.create(Review::class.java)
    fun getPayments() : Payments = retrofit.create(Payments::class.java)
    fun getFinanceTotals() : Finance = retrofit.create(Finance::class.java)
    fun simulateAdvancePaymentFee(): PaymentFee = retrofit.create(PaymentFee::class.java)
}
