/*
 * Shows an undecorated 300 x 110 dialog with a message and a sweeping progress bar. It then runs
 * the given task on a new thread and disposes the dialog when the task ends, whether the task
 * returns or throws. All of this starts in the constructor; run is the body that thread executes.
 */
package unnamed;

import java.awt.Color;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public final class TaskDialog extends JDialog implements Runnable
{
    private Runnable task;
    
    public TaskDialog( String message, Runnable task ) 
    {
        // A null owner, so the dialog has no parent frame.
        super( (Frame)null );
        this.task = task;
        // Absolute layout: the label and the bar use fixed bounds inside the 300-pixel width.
        setLayout( null );
        JLabel label = new JLabel( message );
        label.setBounds( 0, 20, 300, 20 );
        label.setHorizontalAlignment( SwingConstants.CENTER );
        this.add( label );
        
        ProgressBar progressBar = new ProgressBar();
        progressBar.setBounds( 20, 50, 260, 40 );
        progressBar.start();
        this.add( progressBar );
        
        this.setSize( 300, 110 );
        getRootPane().setBorder( BorderFactory.createLineBorder( Color.BLACK ) );
        setLocationRelativeTo( null );
        // Must come before setVisible, because decoration cannot be changed once the dialog is
        // displayable.
        setUndecorated( true );
        setVisible( true );
        
        // With a null task no thread starts and nothing here calls dispose, so the dialog stays
        // open.
        if ( task != null )
            ( new Thread( this ) ).start();
    }

    @Override
    public final void run()
    {
        try
        {
            task.run();
        } 
        finally 
        {
            // Disposes even when the task throws; the exception then continues up and ends the
            // worker thread.
            dispose();
        }
    }
}
