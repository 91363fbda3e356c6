package unnamed;

import android.nfc.Tag;

/**
 * Stand-in for the NXP MIFARE SDK's Nxpnfcliblitecallback (renamed): told which kind of card was tapped.
 */
public interface CardDetectedCallback {

    void onClassicDetected(ClassicCard card);

    void onClassicEV1Detected(ClassicEV1Card card);

    void onUltralightDetected(UltralightCard card);

    void onUltralightCDetected(UltralightCCard card);

    void onUltralightEV1Detected(UltralightEV1Card card);

    void onDESFireEV1Detected(DESFireEV1Card card);

    void onPlusDetected(PlusCard card);

    void onPlusSL1Detected(PlusSL1Card card);

    void onICodeSLIDetected(ICodeSLICard card);

    void onICodeSLILDetected(ICodeSLILCard card);

    void onICodeSLISDetected(ICodeSLISCard card);

    void onICodeSLIXDetected(ICodeSLIXCard card);

    void onICodeSLIXLDetected(ICodeSLIXLCard card);

    void onICodeSLIXSDetected(ICodeSLIXSCard card);

    void onICodeSLIX2Detected(ICodeSLIX2Card card);

    void onNTag203xDetected(NTag203xCard card);

    void onNTag210Detected(NTag210Card card);

    void onNTag213215216Detected(NTag213215216Card card);

    void onNTag213F216FDetected(NTag213F216FCard card);

    void onNTagI2CDetected(NTagI2CCard card);

    void onNTagI2CPlusDetected(NTagI2CPlusCard card);

    void onUnknownTagDetected(Tag tag);
}
